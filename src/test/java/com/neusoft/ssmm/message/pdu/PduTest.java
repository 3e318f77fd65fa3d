/*
 * Checks the CMPP PDUs byte for byte against layouts the test builds itself: wire writes
 * big-endian fields, s pads or cuts text to a fixed width, and b makes single bytes. Requests are
 * encoded and compared with the expected bytes, and responses are decoded and encoded back through
 * same. Each layout is tried under both versions by setting the global VERSION before the PDUs are
 * built, since their output changes with it.
 */
package com.neusoft.ssmm.message.pdu;

import static org.junit.Assert.*;

import com.neusoft.ssmm.Gateway;
import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The PDUs against the CMPP layouts, for 2.0 and 3.0. */
public class PduTest {

	private static final byte[] TEXT = new byte[140];

	private static final boolean[] BOTH = { false, true }; // 2.0, 3.0

	@BeforeClass
	public static void sequenceNeedsTheContext() throws Exception {
		Gateway.init(1);
		Arrays.fill(TEXT, (byte) 'x');
	}

	@Test
	public void requestsCarryTheirIdLengthSequenceAndBody() throws Exception {
		SSMMConnect c = new SSMMConnect();
		c.setSourceAddr("901234");
		c.setPassword("secret");
		c.setVersion((short) 0x30);
		c.setTimeStamp(101123045L); // 01-01 12:30:45
		byte[] got = c.getBody().getBuffer();
		// The authenticator is MD5 of source, nine zero bytes, password and the time stamp
		// zero-padded to ten digits, so 101123045 becomes 0101123045.
		byte[] auth = MessageDigest.getInstance("MD5")
				.digest(wire(s("901234", 6), new byte[9], s("secret", 6), s("0101123045", 10)));
		// 39 = 12 header + 6 source + 16 authenticator + 1 version + 4 time stamp.
		assertArrayEquals(wire(39, 1, c.getHeader().getPk_seq(), s("901234", 6), auth, b(0x30), 101123045), got);
		SSMMActiveTest t = new SSMMActiveTest();
		int seq = t.getHeader().getPk_seq();
		assertTrue(seq > 0);
		assertArrayEquals(wire(12, 8, seq), t.getBody().getBuffer());
		// The response repeats the request's sequence and adds one zero byte, so its length is 13.
		assertArrayEquals(wire(13, 0x80000008, seq, b(0)), new SSMMActiveTestResp(t).getBody().getBuffer());
		SSMMTerminate term = new SSMMTerminate();
		assertArrayEquals(wire(12, 2, term.getHeader().getPk_seq()), term.getBody().getBuffer());
		SSMMTerminateResp tr = new SSMMTerminateResp();
		assertArrayEquals(wire(12, 0x80000002, tr.getHeader().getPk_seq()), tr.getBody().getBuffer());
		SSMMQuery q = new SSMMQuery();
		// With no fields set the body is 27 zero bytes, so 12 + 27 = 39.
		assertArrayEquals(wire(39, 6, q.getHeader().getPk_seq(), new byte[27]), q.getBody().getBuffer());
		SSMMCancel cancel = new SSMMCancel();
		cancel.setMsgId(99L);
		assertTrue(cancel.getHeader().getPk_seq() > seq); // each draws the next number
		seq = cancel.getHeader().getPk_seq();
		assertArrayEquals(wire(20, 7, seq, 99L), cancel.getBody().getBuffer());
		// Responses take their layout from VERSION when they are built: 0x20 gives a one-byte
		// result (13 in all), 0x30 a four-byte result (16 in all).
		GlobalConfigConstants.VERSION = 0x20;
		assertArrayEquals(wire(13, 0x80000007, seq, b(0)), new SSMMCancelResp(cancel).getBody().getBuffer());
		GlobalConfigConstants.VERSION = 0x30;
		assertArrayEquals(wire(16, 0x80000007, seq, 0), new SSMMCancelResp(cancel).getBody().getBuffer());
	}

	@Test
	public void submitLengthsComeFromWhatIsWritten() throws Exception {
		for (boolean v3 : BOTH) {
			GlobalConfigConstants.VERSION = (short) (v3 ? 0x30 : 0x20);
			SSMMSubmit m = new SSMMSubmit(); // header length, DestUsr_tl and Msg_Length set wrong
			m.getHeader().setPk_len(999);
			m.setDestUsrTotal((short) 9);
			m.setMsgLength((short) 1);
			m.setMsgId(77);
			m.setRegisteredDelivery((short) 1);
			m.setServiceId("TEST");
			m.setFeeTerminalId("139");
			m.setFeeTerminalType((short) 1);
			m.setTPPId((short) 64);
			m.setTPUdhi((short) 1);
			m.setMsgFmt((short) 15);
			m.setMsgSrc("901234");
			m.setFeeCode("000010");
			m.setAtTime("A");
			m.setSrcId("10086");
			m.setDestTerminalId(Arrays.asList("138", "137"));
			m.setDestTerminalType((short) 1);
			m.setMsgContent(TEXT);
			m.setLinkId("LINK");
			m.setReserve("RSV");
			int w = v3 ? 32 : 21;
			byte[] type = v3 ? new byte[] { 1 } : new byte[0];
			// The expected length is 163 + 2 × 32 + 140 = 367 on 3.0 and 138 + 2 × 21 + 140 = 320
			// on 2.0, with DestUsr_tl 2 and Msg_Length 140. The wrong values set above must
			// therefore be replaced by what is actually written. The last field is LinkID on 3.0
			// and Reserve on 2.0.
			assertArrayEquals(wire(v3 ? 163 + 64 + 140 : 138 + 42 + 140, 4, 0, 77L, b(1), b(1), b(1), b(0),
					s("TEST", 10), b(0), s("139", w), type, b(64), b(1), b(15), s("901234", 6), s("", 2),
					s("000010", 6), s("", 17), s("A", 17), s("10086", 21), b(2), s("138", w), s("137", w), type,
					b(140), TEXT, v3 ? s("LINK", 20) : s("RSV", 8)), m.getBody().getBuffer());
		}
	}

	@Test
	public void responsesDecodeAndEncodeTheirLayout() throws Exception {
		byte[] auth = s("authenticator", 16);
		for (boolean v3 : BOTH) {
			GlobalConfigConstants.VERSION = (short) (v3 ? 0x30 : 0x20);
			// The (Object) cast keeps one branch an Integer and the other a Byte. Without it the
			// conditional would unbox both to one primitive type, and wire would write the same
			// width for both versions. On 3.0 the length is 33 = 12 + 4 + 16 + 1; on 2.0 it is 30.
			SSMMConnectResp c = same(new SSMMConnectResp(),
					wire(v3 ? 33 : 30, 0x80000001, 41, v3 ? (Object) 3 : b(3), auth, b(7)));
			assertEquals(3, c.getStatus());
			assertArrayEquals(auth, c.getAuth());
			assertEquals(7, c.getVersion());
			// 12 + 8 Msg_Id + a 4-byte result on 3.0 (24), or a one-byte result on 2.0 (21).
			SSMMSubmitResp r = same(new SSMMSubmitResp(),
					wire(v3 ? 24 : 21, 0x80000004, 41, 88L, v3 ? (Object) 200 : b(200)));
			assertEquals(88L, r.getMsgId());
			assertEquals(200, r.getResult());
		}
		same(new SSMMActiveTestResp(), wire(13, 0x80000008, 41, b(0)));
		// 63 = 12 + 8 date + 1 type + 10 service code + eight 4-byte counts; the last count, 8, is
		// read back as MO_FL.
		SSMMQueryResp q = same(new SSMMQueryResp(),
				wire(63, 0x80000006, 41, s("20260101", 8), b(1), s("TEST", 10), 1, 2, 3, 4, 5, 6, 7, 8));
		assertEquals(8, q.getMoFL());
	}

	@Test
	public void deliverStatusReportAndDeliverResp() throws Exception {
		for (boolean v3 : BOTH) {
			GlobalConfigConstants.VERSION = (short) (v3 ? 0x30 : 0x20);
			SSMMDeliver mo = deliver(v3, 8, 0, TEXT);
			assertEquals(8, mo.getMsgFmt());
			assertEquals("138", mo.getSrcTerminalId());
			assertArrayEquals(TEXT, mo.getMsgContent().getBuffer());
			assertEquals(v3 ? "LINK" : "RSV", v3 ? mo.getLinkId() : mo.getReserved());
			// The response reuses the deliver's sequence 8 and Msg_Id 99, with result 0.
			assertArrayEquals(wire(v3 ? 24 : 21, 0x80000005, 8, 99L, v3 ? (Object) 0 : b(0)),
					new SSMMDeliverResp(mo).getBody().getBuffer());
			// Report content: Msg_Id, Stat, Submit_time, Done_time, a destination 32 or 21 bytes
			// wide, and SMSC_sequence.
			byte[] report = wire(88L, s("DELIVRD", 7), s("2601011230", 10), s("2601011231", 10),
					s("138", v3 ? 32 : 21), 66);
			// Registered_Delivery 1 makes the content parse as a status report.
			SSMMStatusReport r = deliver(v3, 0, 1, report).getStatusReport();
			assertEquals(88L, r.getMsgId());
			assertEquals("DELIVRD", r.getStat());
			assertEquals(66, r.getSmscSequence());
			assertArrayEquals(report, r.getBody().getBuffer());
		}
	}

	@Test
	public void byteBufferCutsStringsAndRefusesShortReads() throws Exception {
		ByteBuffer b = new ByteBuffer();
		b.appendString("abcdef", 4);
		// The string is cut to its four-byte width, and -2 goes out big-endian as FF FF FF FE.
		b.appendInt(-2);
		try {
			// Asks for 9 of the 8 bytes held.
			b.removeBuffer(9);
			fail();
		} catch (NotEnoughDataInByteBufferException expected) {
		}
		assertArrayEquals(new byte[] { 'a', 'b', 'c', 'd', -1, -1, -1, -2 }, b.getBuffer()); // nothing taken
	}

	private static SSMMDeliver deliver(boolean v3, int fmt, int registered, byte[] content) throws Exception {
		byte[] src = v3 ? wire(s("138", 32), b(1)) : s("138", 21);
		SSMMDeliver d = new SSMMDeliver();
		// The length is 109 + content on 3.0: 12 header, 8 Msg_Id, 21 dest, 10 service, three
		// single bytes, a 32-byte source plus its type byte, registered, length and a 20-byte
		// LinkID. On 2.0 it is 85 + content, with a 21-byte source and an 8-byte Reserved field.
		d.setBody(new ByteBuffer(wire((v3 ? 109 : 85) + content.length, 5, 8, 99L, s("10086", 21), s("TEST", 10),
				b(0), b(0), b(fmt), src, b(registered), b(content.length), content, v3 ? s("LINK", 20) : s("RSV", 8))));
		return d;
	}

	/** Decodes the bytes, checks they encode back the same. */
	private static <T> T same(T pdu, byte[] in) throws Exception {
		// Reflection lets one helper call setBody and getBody on any PDU class.
		pdu.getClass().getMethod("setBody", ByteBuffer.class).invoke(pdu, new ByteBuffer(in));
		ByteBuffer out = (ByteBuffer) pdu.getClass().getMethod("getBody").invoke(pdu);
		assertArrayEquals(pdu.getClass().getSimpleName(), in, out.getBuffer());
		return pdu;
	}

	/** Big-endian: Integer 4 bytes, Long 8, Byte 1, byte[] as is. */
	private static byte[] wire(Object... fields) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(o);
		for (Object f : fields) {
			if (f instanceof Integer) d.writeInt((Integer) f);
			else if (f instanceof Long) d.writeLong((Long) f);
			else if (f instanceof Byte) d.writeByte((Byte) f);
			else d.write((byte[]) f);
		}
		return o.toByteArray();
	}

	private static byte[] s(String text, int width) {
		// Zero-pads the text's default-charset bytes to the given width, or cuts them to it.
		return Arrays.copyOf(text.getBytes(), width);
	}

	private static Byte b(int value) {
		// Returned as a Byte so that wire writes one byte rather than four.
		return (byte) value;
	}
}
