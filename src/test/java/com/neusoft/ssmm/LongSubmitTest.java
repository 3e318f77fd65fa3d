/*
 * Logs in once with version 0x20 and checks how long, WAP push and enhanced submits are cut into
 * parts. Each test clears the stub's record of submits and sends through the client. parts then
 * collects what the stub received in part order, and join checks each part's header and rebuilds
 * the payload. Flag 1 calls return the gateway's result from getError; flag 0 calls are queued,
 * and their merged result is polled by id in mergedResult.
 */
package com.neusoft.ssmm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.client.SSMMClientImpl;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;

import ismg.IsmgStub;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CMPP 2.0 (0x20): long, WAP push and enhanced messages.
 */
public class LongSubmitTest {

	private static SSMMClientImpl client;

	private static final String TEXT;

	static {
		StringBuilder text = new StringBuilder();
		// Letters cycle a to z over 300 characters, so parts joined in the wrong order no longer
		// match TEXT.
		for (int i = 0; i < 300; i++) {
			text.append((char) ('a' + i % 26));
		}
		TEXT = text.toString();
	}

	@BeforeClass
	public static void login() throws Exception {
		client = Gateway.login((short) 0x20);
	}

	@Before
	public void clear() {
		Gateway.stub.clearSubmits();
	}

	/**
	 * The first count submits the gateway got, in part-number order (parts may cross on the wire).
	 */
	private static List<IsmgStub.Submit> parts(int count) throws Exception {
		// Polls until the stub holds at least count submits, sorts that list in place by part
		// number and keeps the first count.
		List<IsmgStub.Submit> parts = Gateway.await(3000, () -> Gateway.stub.submits().size() >= count ? Gateway.stub.submits() : null);
		parts.sort((a, b) -> a.pkNumber - b.pkNumber);
		return parts.subList(0, count);
	}

	/**
	 * Checks each part's header (given bytes, then ref, total, number) and gives the joined payload.
	 */
	private static byte[] join(List<IsmgStub.Submit> parts, byte[] head, int fmt) {
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		// Part numbers start at 1, so the n-th sorted part must carry pkNumber n and byte n right
		// after the given header; every part's reference byte must equal the first part's.
		for (int n = 1; n <= parts.size(); n++) {
			IsmgStub.Submit part = parts.get(n - 1);
			assertEquals(0x20, part.version);
			assertEquals(1, part.tpUdhi);
			assertEquals(fmt, part.msgFmt);
			assertEquals(parts.size(), part.pkTotal);
			assertEquals(n, part.pkNumber);
			assertArrayEquals(head, Arrays.copyOf(part.content, head.length));
			assertEquals(parts.get(0).content[head.length], part.content[head.length]);
			assertEquals(parts.size(), part.content[head.length + 1]);
			assertEquals(n, part.content[head.length + 2]);
			// Skips the given header and the three bytes for reference, total and number; with
			// head {5, 0, 3} the payload starts at byte 6.
			joined.write(part.content, head.length + 3, part.content.length - head.length - 3);
		}
		return joined.toByteArray();
	}

	@Test
	public void queuedLongMessageIsSplitInItsOwnFormatAndAnsweredOnce() throws Exception {
		// Notes how many responses are waiting, so the later check shows the long message left one
		// merged answer and no extra response per part.
		int waiting = client.ssmm_check_rsp(1).getLength();
		ResultBean queued = client.ssmm_long_submit(Gateway.submit(TEXT), 0);
		assertEquals(163, queued.getError());
		// In format 0 the 300 ASCII letters must arrive as three parts.
		byte[] text = join(parts(3), new byte[] { 5, 0, 3 }, 0);
		assertEquals(TEXT, new String(text, "US-ASCII"));
		ResultBean rsp = Gateway.await(3000, () -> {
			ResultBean r = client.ssmm_get_rsp_by_id(queued.getId());
			return r.getError() == 0 ? r : null;
		});
		assertEquals(waiting, client.ssmm_check_rsp(1).getLength());
		assertEquals(0, ((SSMMSubmitResp) rsp.getMsg()).getResult());
		// With the next submit failed with 9, the merged response of a queued long message carries
		// 9; the following one, with nothing failed, carries 0.
		Gateway.stub.failNext(9, 1);
		assertEquals(9, mergedResult(client.ssmm_long_submit(Gateway.submit(TEXT), 0).getId()));
		assertEquals(0, mergedResult(client.ssmm_long_submit(Gateway.submit(TEXT), 0).getId()));
	}

	@Test
	public void contentOfWholePartsIsSentWithoutAnEmptyPart() throws Exception {
		// 134 copies of one Chinese character are 268 bytes in both UTF-16BE and GB2312. Each
		// format and flag must give exactly two submits, so no empty part follows the full ones.
		String text = new String(new char[134]).replace('\0', '\u4e2d');
		for (String charset : new String[] { "UTF-16BE", "GB2312" }) {
			short fmt = (short) (charset.equals("GB2312") ? 15 : 8);
			for (int flag = 0; flag < 2; flag++) {
				Gateway.stub.clearSubmits();
				ResultBean r = client.ssmm_long_submit(Gateway.submit(text.getBytes(charset), fmt, (short) 0), flag);
				// Flag 0 results come from the merged response and flag 1 results straight from
				// getError.
				assertEquals(0, flag == 0 ? mergedResult(r.getId()) : r.getError());
				assertEquals(charset + " " + flag, 2, Gateway.stub.submits().size());
			}
		}
	}

	/**
	 * Polls the response for the id until its error is 0, then returns the result field of the
	 * merged SSMMSubmitResp.
	 */
	private static int mergedResult(String id) throws Exception {
		return Gateway.await(3000, () -> {
			ResultBean r = client.ssmm_get_rsp_by_id(id);
			return r.getError() == 0 ? (SSMMSubmitResp) r.getMsg() : null;
		}).getResult();
	}

	@Test
	public void waitingLongMessageIsSentAsNumberedUcs2Parts() throws Exception {
		// In format 8 each letter takes two bytes, so the 600 bytes of TEXT must arrive as five
		// parts.
		assertEquals(0, client.ssmm_long_submit(Gateway.submit(TEXT), 1).getError());
		assertEquals(TEXT, new String(join(parts(5), new byte[] { 5, 0, 3 }, 8), "UTF-16BE"));
		// A part failed with 8 makes the waiting call return 162; the next call, with nothing
		// failed, returns 0.
		Gateway.stub.failNext(8, 1);
		assertEquals(162, client.ssmm_long_submit(Gateway.submit(TEXT), 1).getError());
		assertEquals(0, client.ssmm_long_submit(Gateway.submit(TEXT), 1).getError());
	}

	@Test
	public void wapPushCarriesThePorts() throws Exception {
		assertEquals(0, client.ssmm_wappush_submit(Gateway.submit("push"), 9200, 2948, 1).getError());
		// A short push fits in one part: six header bytes, given here in hex, then the text.
		assertEquals("05040B8423F0push", hex(parts(1).get(0).content, 6) + "push");
		Gateway.stub.clearSubmits();
		client.ssmm_wappush_submit(Gateway.submit(TEXT), 9200, 2948, 0);
		// Each part of a long push starts with the same nine given bytes before its reference,
		// total and number.
		byte[] text = join(parts(3), new byte[] { 11, 5, 4, 0x0B, (byte) 0x84, 0x23, (byte) 0xF0, 0, 3 }, 0);
		assertEquals(TEXT, new String(text, "US-ASCII"));
	}

	@Test
	public void wapPushWaitingForTheWindowOrSentAgainKeepsOnePortHeader() throws Exception {
		// Sends one push more than the sliding window allows while the stub holds back its
		// answers, so the last push has to wait for the window.
		int window = Integer.parseInt(LoadConfigFile.getInstance().getGlideWindowSize());
		Gateway.stub.setSilent(true);
		for (int i = 0; i <= window; i++) {
			client.ssmm_wappush_submit(Gateway.submit("push"), 9200, 2948, 0);
		}
		Gateway.await(3000, () -> Gateway.stub.submits().size() >= window);
		Gateway.stub.setSilent(false);
		// Once the stub answers again, waits until more than window submits have result 0. Every
		// recorded submit, waited or sent again, must still carry exactly one port header before
		// the text.
		Gateway.await(8000, () -> Gateway.stub.submits().stream().filter(s -> s.result == 0).count() > window);
		for (IsmgStub.Submit s : Gateway.stub.submits()) {
			assertEquals("05040B8423F0push", hex(s.content, 6) + new String(s.content, 6, s.content.length - 6, "US-ASCII"));
		}
	}

	/**
	 * Upper-case hex of the first n bytes, two digits per byte.
	 */
	private static String hex(byte[] bytes, int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(String.format("%02X", bytes[i]));
		}
		return s.toString();
	}

	@Test
	public void enhancedMessagesCarryTheirElementHeader() throws Exception {
		byte[] data = { 1, 2 };
		// One expected element header per switch case, in the same order; the header's byte length
		// is half its hex length.
		String[] expected = { "0A04030315F0", "0B020305", "0C03030102", "0D020305", "0E03030102", "0F03030102",
				"1003030102", "1103030102", "12050308100102", "1803030102", "1903030102" };
		for (int i = 0; i < expected.length; i++) {
			Gateway.stub.clearSubmits();
			SSMMSubmit s = Gateway.submit("ems");
			ResultBean r;
			switch (i) {
			case 0: r = client.ssmm_enhanced_submit_text(s, (short) 3, (short) 3, (short) 1, (short) 1, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 15, 1); break;
			case 1: r = client.ssmm_enhanced_submit_predefined_sound(s, (short) 3, (short) 5, 1); break;
			case 2: r = client.ssmm_enhanced_submit_userDefined_sound(s, (short) 3, data, 1); break;
			case 3: r = client.ssmm_enhanced_submit_predefined_animation(s, (short) 3, (short) 5, 1); break;
			case 4: r = client.ssmm_enhanced_submit_large_animation(s, (short) 3, data, 1); break;
			case 5: r = client.ssmm_enhanced_submit_small_animation(s, (short) 3, data, 1); break;
			case 6: r = client.ssmm_enhanced_submit_large_picture(s, (short) 3, data, 1); break;
			case 7: r = client.ssmm_enhanced_submit_small_picture(s, (short) 3, data, 1); break;
			case 8: r = client.ssmm_enhanced_submit_variable_picture(s, (short) 3, (short) 8, (short) 16, data, 1); break;
			case 9: r = client.ssmm_enhanced_submit_standard_wvg(s, (short) 3, data, 1); break;
			default: r = client.ssmm_enhanced_submit_characterSize_wvg(s, (short) 3, data, 1);
			}
			assertEquals(expected[i], 0, r.getError());
			IsmgStub.Submit got = parts(1).get(0);
			assertEquals(1, got.tpUdhi);
			// Compares the header bytes and then the three letters of ems that follow them.
			assertEquals(expected[i] + "ems", hex(got.content, expected[i].length() / 2) + new String(got.content, expected[i].length() / 2, 3, "US-ASCII"));
		}
		Gateway.stub.clearSubmits();
		// A long message with a predefined sound: each of the three parts starts with hex 09 00,
		// carries the sound element at bytes 6 to 9, and has its text from byte 10.
		client.ssmm_enhanced_submit_predefined_sound(Gateway.submit(TEXT), (short) 3, (short) 5, 0);
		List<IsmgStub.Submit> parts = parts(3);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (IsmgStub.Submit part : parts) {
			assertEquals("0900", hex(part.content, 2));
			assertEquals("0B020305", hex(Arrays.copyOfRange(part.content, 6, 10), 4));
			text.write(part.content, 10, part.content.length - 10);
		}
		assertEquals(TEXT, text.toString("US-ASCII"));
	}
}
