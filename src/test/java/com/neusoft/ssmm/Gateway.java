package com.neusoft.ssmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.neusoft.ssmm.client.SSMMClientImpl;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.main.shortMessage.SSMMDeliverQueueImp;
import com.neusoft.ssmm.main.shortMessage.SSMMSubmitQueueImp;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;
import com.neusoft.ssmm.transport.MinaHandler;

import ismg.IsmgStub;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.mina.common.IoSession;

/**
 * Test fixture: the gateway stand-in on free loopback ports and a client initialised from
 * conf/ssmm.xml with those ports, short time-outs and a temporary pool folder. ssmm_init returns
 * 1 (no licence is issued here); the fixture then sets the two queues the code sets past the
 * check.
 */
public final class Gateway {

	public static final String ACCOUNT = "901234";

	public static final String PASSWORD = "secret";

	public static IsmgStub stub;

	public static File pool;

	private Gateway() {
	}

	/**
	 * Overrides are pairs of element name and value, e.g. "count", "2".
	 */
	public static SSMMClientImpl init(int flag, String... overrides) throws Exception {
		if (stub == null) {
			stub = new IsmgStub(0, 0, ACCOUNT, PASSWORD);
			stub.start();
		}
		if (pool == null) {
			pool = Files.createTempDirectory("ssmm-pool").toFile();
		}
		String xml = new String(Files.readAllBytes(new File("conf/ssmm.xml").toPath()), StandardCharsets.UTF_8);
		String[] values = { "port2", "" + stub.port2(), "port3", "" + stub.port3(), "connect_count", "1",
				"poolPath", pool.getPath(), "wait_submit_rsp_timeout", "2", "interval", "1", "reconnect_interval", "1" };
		String[] all = Arrays.copyOf(values, values.length + overrides.length);
		System.arraycopy(overrides, 0, all, values.length, overrides.length);
		for (int i = 0; i < all.length; i += 2) {
			xml = xml.replaceFirst("<" + all[i] + ">[^<]*</", "<" + all[i] + ">" + all[i + 1] + "</");
		}
		File conf = File.createTempFile("ssmm", ".xml");
		Files.write(conf.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		SSMMClientImpl client = new SSMMClientImpl();
		assertEquals(1, client.ssmm_init(flag, conf.getPath()));
		set(client, "ssmmSubmitQueue", new SSMMSubmitQueueImp());
		set(client, "ssmmDeliverQueue", new SSMMDeliverQueueImp());
		return client;
	}

	public static SSMMClientImpl login(short version, String... overrides) throws Exception {
		SSMMClientImpl client = init(1, overrides);
		assertEquals(0, client.ssmm_login_ismg(ACCOUNT, PASSWORD, version));
		return client;
	}

	public static void set(Object target, String field, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	public static SSMMSubmit submit(byte[] content, short msgFmt, short registeredDelivery) {
		SSMMSubmit submit = new SSMMSubmit();
		submit.setServiceId("TEST");
		submit.setSrcId("10086");
		submit.setMsgSrc(ACCOUNT);
		submit.setFeeCode("000000");
		submit.setDestTerminalId(Arrays.asList("13800138000"));
		submit.setMsgFmt(msgFmt);
		submit.setRegisteredDelivery(registeredDelivery);
		submit.setMsgContent(content);
		return submit;
	}

	public static SSMMSubmit submit(String text) {
		return submit(text.getBytes(StandardCharsets.US_ASCII), (short) 0, (short) 0);
	}

	private static long ids = 1000;

	/**
	 * Hands the client's receive handler a DELIVER as its link would, in the logged-in version
	 * (the stand-in sends whole texts and DELIVRD only).
	 */
	public static void deliver(String src, int udhi, int reg, byte[] content) throws Exception {
		boolean v3 = GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30;
		ByteBuffer b = ByteBuffer.allocate((v3 ? 109 : 85) + content.length);
		b.putInt(b.capacity()).putInt(5).putInt(1).putLong(ids++).put(new byte[21 + 10]).put(new byte[] { 0, (byte) udhi, 8 });
		b.put(Arrays.copyOf(src.getBytes(), v3 ? 33 : 21)).put((byte) reg).put((byte) content.length).put(content);
		IoSession session = (IoSession) Proxy.newProxyInstance(IoSession.class.getClassLoader(),
				new Class<?>[] { IoSession.class }, (p, m, a) -> null);
		((MinaHandler) SpringBootStrap.getInstance().getBean("handler")).messageReceived(session, b.array());
	}

	/**
	 * Polls until the call gives a non-null, non-false value, or fails after the time-out.
	 */
	public static <T> T await(long millis, Callable<T> call) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			T value = call.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
