// Stand-in for a CMPP SMS gateway (ISMG), for tests and the example; not a real gateway.
// Run: java stubs/ismg/IsmgStub.java PORT2 PORT3 ACCOUNT PASSWORD   (port 0 picks a free port)
// PORT2 speaks the CMPP 2.0 (0x20) layouts, PORT3 the 3.0 (0x30) ones; both listen on 127.0.0.1 only.
// Stdin commands: "mo SRC DEST TEXT", "activetest", "terminate", "drop".
package ismg;

import java.io.*;
import java.net.*;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;

public class IsmgStub {
	private static final int CONNECT = 0x00000001, TERMINATE = 0x00000002, SUBMIT = 0x00000004, DELIVER = 0x00000005, ACTIVE_TEST = 0x00000008;
	private static final int RESP = 0x80000000;
	private static final String[] NAMES = { "", "CONNECT", "TERMINATE", "", "SUBMIT", "DELIVER", "QUERY", "CANCEL", "ACTIVE_TEST" };

	/** One SUBMIT as received. msgId is the Msg_Id given (0 if rejected or unanswered); result is -1 when unanswered (silent). */
	public static class Submit {
		public int version;
		public int seq;
		public long msgId;
		public int result;
		public short pkTotal, pkNumber, registeredDelivery, tpPid, tpUdhi, msgFmt;
		public String serviceId = "", srcId = "", msgSrc = "";
		public List<String> dest = new ArrayList<String>();
		public byte[] content = new byte[0];
		public int totalLength;
	}

	private final int wantPort2, wantPort3;
	private final String account, password;
	private ServerSocket server2, server3;
	private final List<Link> links = new CopyOnWriteArrayList<Link>();
	private final List<Submit> submits = new ArrayList<Submit>();
	private final List<long[]> deliverResps = new ArrayList<long[]>();
	private final AtomicLong msgIds = new AtomicLong((System.currentTimeMillis() / 1000) << 20);
	private final AtomicInteger seqs = new AtomicInteger(0x100);
	private final AtomicInteger refs = new AtomicInteger();
	private final AtomicInteger linkIds = new AtomicInteger();
	private final AtomicInteger logins = new AtomicInteger();
	private final AtomicInteger activeTestResps = new AtomicInteger(), activeTestsReceived = new AtomicInteger();
	private final AtomicInteger terminateResps = new AtomicInteger(), terminatesReceived = new AtomicInteger();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "ismg-timer");
		t.setDaemon(true);
		return t;
	});
	private volatile boolean silent;
	private int ratePerSecond, windowCount, failResult, failTimes;
	private long windowStart;

	public IsmgStub(int port2, int port3, String account, String password) {
		this.wantPort2 = port2;
		this.wantPort3 = port3;
		this.account = account;
		this.password = password;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.out.println("usage: java stubs/ismg/IsmgStub.java PORT2 PORT3 ACCOUNT PASSWORD");
			return;
		}
		IsmgStub stub = new IsmgStub(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
		stub.start();
		System.out.println("listening 0x20 on " + stub.port2() + ", 0x30 on " + stub.port3());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			String[] p = line.trim().split("\\s+", 4);
			try {
				if (p[0].equals("mo") && p.length == 4) {
					stub.mo(p[1], p[2], p[3]);
				} else if (p[0].equals("activetest")) {
					stub.activeTest();
				} else if (p[0].equals("terminate")) {
					stub.terminate();
				} else if (p[0].equals("drop")) {
					stub.drop();
				} else if (!p[0].isEmpty()) {
					System.out.println("commands: mo SRC DEST TEXT | activetest | terminate | drop");
				}
			} catch (RuntimeException e) {
				System.out.println("error: " + e.getMessage());
			}
		}
		Thread.sleep(Long.MAX_VALUE); // stdin closed: keep serving until killed
	}

	public void start() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		server2 = new ServerSocket(wantPort2, 50, lo);
		server3 = new ServerSocket(wantPort3, 50, lo);
		accept(server2, 0x20);
		accept(server3, 0x30);
	}

	public int port2() {
		return server2.getLocalPort();
	}

	public int port3() {
		return server3.getLocalPort();
	}

	public void stop() {
		closeQuietly(server2);
		closeQuietly(server3);
		drop();
		timer.shutdownNow();
	}

	public List<Submit> submits() {
		synchronized (submits) {
			return new ArrayList<Submit>(submits);
		}
	}

	public void clearSubmits() {
		synchronized (submits) {
			submits.clear();
		}
	}

	public List<long[]> deliverResps() {
		synchronized (deliverResps) {
			return new ArrayList<long[]>(deliverResps);
		}
	}

	public synchronized void setRatePerSecond(int n) {
		ratePerSecond = n;
		windowCount = 0;
		windowStart = System.currentTimeMillis();
	}

	public synchronized void failNext(int result, int times) {
		failResult = result;
		failTimes = times;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public int links() {
		int n = 0;
		for (Link l : links) {
			if (l.loggedIn) {
				n++;
			}
		}
		return n;
	}

	public int logins() {
		return logins.get();
	}

	public int activeTestResps() {
		return activeTestResps.get();
	}

	public int activeTestsReceived() {
		return activeTestsReceived.get();
	}

	public int terminateResps() {
		return terminateResps.get();
	}

	public int terminatesReceived() {
		return terminatesReceived.get();
	}

	/** Sends a mobile-originated message (UCS2) on the first logged-in link, in parts when over 140 bytes. */
	public void mo(String src, String dest, String text) {
		Link l = null;
		for (Link k : links) {
			if (k.loggedIn) {
				l = k;
				break;
			}
		}
		if (l == null) {
			throw new IllegalStateException("no logged-in link");
		}
		byte[] u = text.getBytes(StandardCharsets.UTF_16BE);
		if (u.length <= 140) {
			deliver(l, dest, "", 0, 8, src, 0, u);
			return;
		}
		int total = (u.length + 133) / 134;
		if (total > 255) {
			throw new IllegalArgumentException("text too long");
		}
		byte ref = (byte) refs.incrementAndGet();
		for (int i = 0; i < total; i++) {
			byte[] part = Arrays.copyOfRange(u, i * 134, Math.min(u.length, (i + 1) * 134));
			ByteBuffer c = ByteBuffer.allocate(6 + part.length);
			c.put(new byte[] { 5, 0, 3, ref, (byte) total, (byte) (i + 1) }).put(part);
			deliver(l, dest, "", 1, 8, src, 0, c.array());
		}
	}

	public void activeTest() {
		for (Link l : links) {
			if (l.loggedIn) {
				l.send(ACTIVE_TEST, seqs.incrementAndGet(), new byte[0], "");
			}
		}
	}

	/** Sends TERMINATE on each logged-in link; the link closes on TERMINATE_RESP or after about 1 s. */
	public void terminate() {
		for (final Link l : links) {
			if (l.loggedIn) {
				l.terminating = true;
				l.send(TERMINATE, seqs.incrementAndGet(), new byte[0], "");
				timer.schedule(l::close, 1, TimeUnit.SECONDS);
			}
		}
	}

	/** Closes every link abruptly, without TERMINATE. */
	public void drop() {
		for (Link l : links) {
			l.close();
		}
	}

	private void accept(final ServerSocket server, final int version) {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Link l = new Link(s, version, linkIds.incrementAndGet());
					links.add(l);
					Thread lt = new Thread(l, "ismg-link-" + l.id);
					lt.setDaemon(true);
					lt.start();
				} catch (IOException e) {
					// server socket closed
				}
			}
		}, "ismg-accept-" + Integer.toHexString(version));
		t.setDaemon(true);
		t.start();
	}

	private void onMessage(Link l, int total, int cmd, int seq, ByteBuffer b) {
		switch (cmd) {
		case CONNECT:
			onConnect(l, total, seq, b);
			break;
		case SUBMIT:
			onSubmit(l, total, seq, b);
			break;
		case ACTIVE_TEST:
			activeTestsReceived.incrementAndGet();
			l.log("<-", cmd, seq, "");
			l.send(ACTIVE_TEST | RESP, seq, new byte[1], "");
			break;
		case ACTIVE_TEST | RESP:
			activeTestResps.incrementAndGet();
			l.log("<-", cmd, seq, "");
			break;
		case TERMINATE:
			terminatesReceived.incrementAndGet();
			l.log("<-", cmd, seq, "");
			l.send(TERMINATE | RESP, seq, new byte[0], "");
			l.close();
			break;
		case TERMINATE | RESP:
			terminateResps.incrementAndGet();
			l.log("<-", cmd, seq, "");
			if (l.terminating) {
				l.close();
			}
			break;
		case DELIVER | RESP:
			long id = b.getLong();
			long result = l.version == 0x30 ? b.getInt() & 0xFFFFFFFFL : b.get() & 0xFF;
			synchronized (deliverResps) {
				deliverResps.add(new long[] { id, result });
			}
			l.log("<-", cmd, seq, "msgId=" + id + " result=" + result);
			break;
		// QUERY, CANCEL and any other command are only logged here and get no response, whereas a
		// CMPP gateway answers them with the matching _RESP.
		default:
			l.log("<-", cmd, seq, "(ignored)");
		}
	}

	private void onConnect(Link l, int total, int seq, ByteBuffer b) {
		String src = "";
		byte[] auth = new byte[16];
		int status = 1;
		if (total == 39) {
			src = str(b, 6);
			b.get(auth);
			b.get(); // Version
			long ts = b.getInt() & 0xFFFFFFFFL;
			byte[] want = md5(account.getBytes(StandardCharsets.US_ASCII), new byte[9], password.getBytes(StandardCharsets.US_ASCII),
					String.format("%010d", ts).getBytes(StandardCharsets.US_ASCII));
			status = src.equals(account) && Arrays.equals(auth, want) ? 0 : 3;
		}
		l.log("<-", CONNECT, seq, "source=" + src);
		byte[] st = l.version == 0x30 ? ByteBuffer.allocate(4).putInt(status).array() : new byte[] { (byte) status };
		ByteBuffer r = ByteBuffer.allocate(st.length + 17);
		r.put(st).put(md5(st, auth, password.getBytes(StandardCharsets.US_ASCII))).put((byte) l.version);
		if (status == 0 && !l.loggedIn) {
			l.loggedIn = true;
			logins.incrementAndGet();
		}
		l.send(CONNECT | RESP, seq, r.array(), "status=" + status);
	}

	private void onSubmit(Link l, int total, int seq, ByteBuffer b) {
		Submit s = parseSubmit(l.version, total, seq, b);
		l.log("<-", SUBMIT, seq, "src=" + s.srcId + " dest=" + s.dest + " fmt=" + s.msgFmt + " udhi=" + s.tpUdhi + " pk=" + s.pkNumber
				+ "/" + s.pkTotal + " reg=" + s.registeredDelivery + " len=" + s.content.length);
		if (silent) {
			s.result = -1;
			record(s);
			return;
		}
		if (s.result == 0) {
			s.result = takeFailure();
		}
		if (s.result == 0 && !takeRate()) {
			s.result = 8;
		}
		if (s.result == 0) {
			// Msg_Id here comes from a counter seeded from the clock, not from the time,
			// gateway-code and sequence fields a CMPP gateway packs into it.
			s.msgId = msgIds.incrementAndGet();
		}
		record(s);
		ByteBuffer r = ByteBuffer.allocate(l.version == 0x30 ? 12 : 9);
		r.putLong(s.msgId);
		if (l.version == 0x30) {
			r.putInt(s.result);
		} else {
			r.put((byte) s.result);
		}
		l.send(SUBMIT | RESP, seq, r.array(), "msgId=" + s.msgId + " result=" + s.result);
		if (s.result == 0 && s.registeredDelivery == 1) {
			// the report follows the handset's delivery, a moment after the response
			timer.schedule(() -> statusReport(l, s), 300, TimeUnit.MILLISECONDS);
		}
	}

	/** Parses a SUBMIT body; result is 1 when DestUsr_tl does not fit, 4 when Msg_Length disagrees, 6 when over 140. */
	private static Submit parseSubmit(int version, int total, int seq, ByteBuffer b) {
		Submit s = new Submit();
		s.version = version;
		s.seq = seq;
		s.totalLength = total;
		boolean v3 = version == 0x30;
		int w = v3 ? 32 : 21;
		int fixed = v3 ? 163 : 138;
		try {
			b.getLong(); // Msg_Id
			s.pkTotal = u8(b);
			s.pkNumber = u8(b);
			s.registeredDelivery = u8(b);
			b.get(); // Msg_level
			s.serviceId = str(b, 10);
			skip(b, 1 + w + (v3 ? 1 : 0)); // Fee_UserType, Fee_terminal_Id (, Fee_terminal_type)
			s.tpPid = u8(b);
			s.tpUdhi = u8(b);
			s.msgFmt = u8(b);
			s.msgSrc = str(b, 6);
			skip(b, 2 + 6 + 17 + 17); // FeeType, FeeCode, ValId_Time, At_Time
			s.srcId = str(b, 21);
			int n = b.get() & 0xFF;
			if (total < fixed + w * n) {
				s.result = 1;
				return s;
			}
			for (int i = 0; i < n; i++) {
				s.dest.add(str(b, w));
			}
			skip(b, v3 ? 1 : 0); // Dest_terminal_type
			int len = b.get() & 0xFF;
			s.content = new byte[Math.min(len, b.remaining())];
			b.get(s.content);
			if (total != fixed + w * n + len) {
				s.result = 4;
			} else if (len > 140) {
				s.result = 6;
			}
		} catch (BufferUnderflowException e) {
			s.result = 1;
		}
		return s;
	}

	private void statusReport(Link l, Submit s) {
		int w = l.version == 0x30 ? 32 : 21;
		String dest = s.dest.isEmpty() ? "" : s.dest.get(0);
		String now = new SimpleDateFormat("yyMMddHHmm").format(new Date());
		ByteBuffer c = ByteBuffer.allocate(8 + 7 + 10 + 10 + w + 4);
		c.putLong(s.msgId);
		// Every report says DELIVRD, with submit and done times both set to now, 300 ms after the
		// response. A real gateway reports the handset's actual outcome and times.
		put(c, "DELIVRD", 7);
		put(c, now, 10);
		put(c, now, 10);
		put(c, dest, w);
		c.putInt(seqs.incrementAndGet()); // SMSC_sequence
		deliver(l, s.srcId, s.serviceId, 0, 0, dest, 1, c.array());
	}

	private void deliver(Link l, String destId, String serviceId, int udhi, int fmt, String src, int reg, byte[] content) {
		boolean v3 = l.version == 0x30;
		long id = msgIds.incrementAndGet();
		ByteBuffer b = ByteBuffer.allocate((v3 ? 97 : 73) + content.length);
		b.putLong(id);
		put(b, destId, 21);
		put(b, serviceId, 10);
		b.put((byte) 0).put((byte) udhi).put((byte) fmt); // TP_pid, TP_udhi, Msg_Fmt
		put(b, src, v3 ? 32 : 21);
		if (v3) {
			b.put((byte) 0); // Src_terminal_type
		}
		b.put((byte) reg).put((byte) content.length).put(content);
		put(b, "", v3 ? 20 : 8); // LinkID / Reserved
		l.send(DELIVER, seqs.incrementAndGet(), b.array(), "msgId=" + id + " src=" + src + " dest=" + destId + " fmt=" + fmt + " udhi="
				+ udhi + " reg=" + reg + " len=" + content.length);
	}

	private void record(Submit s) {
		synchronized (submits) {
			submits.add(s);
		}
	}

	private synchronized int takeFailure() {
		if (failTimes <= 0) {
			return 0;
		}
		failTimes--;
		return failResult;
	}

	private synchronized boolean takeRate() {
		if (ratePerSecond <= 0) {
			return true;
		}
		long now = System.currentTimeMillis();
		if (now - windowStart >= 1000) {
			windowStart = now;
			windowCount = 0;
		}
		if (windowCount >= ratePerSecond) {
			return false;
		}
		windowCount++;
		return true;
	}

	private final class Link implements Runnable {
		final Socket socket;
		final int version, id;
		final Object lock = new Object();
		final DataOutputStream out;
		volatile boolean loggedIn, terminating, closed;

		Link(Socket socket, int version, int id) throws IOException {
			this.socket = socket;
			this.version = version;
			this.id = id;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		public void run() {
			note("link opened from port " + socket.getPort());
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (!closed) {
					int total = in.readInt();
					if (total < 12 || total > 65536) {
						note("bad Total_Length " + total);
						break;
					}
					byte[] rest = new byte[total - 4];
					in.readFully(rest);
					ByteBuffer b = ByteBuffer.wrap(rest);
					int cmd = b.getInt();
					int seq = b.getInt();
					try {
						onMessage(this, total, cmd, seq, b);
					} catch (BufferUnderflowException e) {
						log("<-", cmd, seq, "(too short: " + total + " bytes)");
					}
				}
			} catch (IOException e) {
				// peer closed or link dropped
			} finally {
				close();
			}
		}

		void send(int cmd, int seq, byte[] body, String info) {
			ByteBuffer m = ByteBuffer.allocate(12 + body.length);
			m.putInt(12 + body.length).putInt(cmd).putInt(seq).put(body);
			try {
				synchronized (lock) {
					out.write(m.array());
					out.flush();
				}
				log("->", cmd, seq, info);
			} catch (IOException e) {
				note("send failed: " + e.getMessage());
				close();
			}
		}

		void close() {
			synchronized (this) {
				if (closed) {
					return;
				}
				closed = true;
			}
			links.remove(this);
			closeQuietly(socket);
			note("link closed");
		}

		void log(String dir, int cmd, int seq, String info) {
			note(dir + " 0x" + Integer.toHexString(version) + " " + name(cmd) + " seq=" + seq + (info.isEmpty() ? "" : " " + info));
		}

		void note(String text) {
			System.out.println(text + " [link " + id + "]");
		}
	}

	private static String name(int cmd) {
		int c = cmd & ~RESP;
		String n = c < NAMES.length && !NAMES[c].isEmpty() ? NAMES[c] : "0x" + Integer.toHexString(c);
		return (cmd & RESP) != 0 ? n + "_RESP" : n;
	}

	private static short u8(ByteBuffer b) {
		return (short) (b.get() & 0xFF);
	}

	private static void skip(ByteBuffer b, int n) {
		b.get(new byte[n]);
	}

	/** Reads a fixed-width zero-padded ASCII string. */
	private static String str(ByteBuffer b, int n) {
		byte[] a = new byte[n];
		b.get(a);
		int len = 0;
		while (len < n && a[len] != 0) {
			len++;
		}
		return new String(a, 0, len, StandardCharsets.US_ASCII);
	}

	/** Writes a fixed-width zero-padded ASCII string (cut to width). */
	private static void put(ByteBuffer b, String s, int n) {
		byte[] a = s.getBytes(StandardCharsets.US_ASCII);
		int len = Math.min(a.length, n);
		b.put(a, 0, len).put(new byte[n - len]);
	}

	private static byte[] md5(byte[]... parts) {
		try {
			MessageDigest d = MessageDigest.getInstance("MD5");
			for (byte[] p : parts) {
				d.update(p);
			}
			return d.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}
}
