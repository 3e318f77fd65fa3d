/*
 * Shared tests for incoming messages and status reports; each subclass sets the static client by
 * logging in with one version. Input comes either from the stub (mo, and reports for submits with
 * Registered_Delivery 1) or is handed straight to the client's receive path through
 * Gateway.deliver. The helpers then poll the client's deliver, response and report queues through
 * Gateway.await. Texts are UTF-16BE throughout.
 */
package com.neusoft.ssmm;

import static org.junit.Assert.*;

import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.client.SSMMClientImpl;
import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.message.pdu.SSMMDeliver;
import com.neusoft.ssmm.message.pdu.SSMMStatusReport;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;

import ismg.IsmgStub;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Status reports and incoming messages against the stand-in; Receive20Test and Receive30Test log
 * in with each version.
 */
public abstract class ReceiveCases {

	static SSMMClientImpl client;

	/**
	 * Has the stub send a mobile-originated text, then waits for the client to queue a deliver,
	 * takes it and checks its sender and text.
	 */
	private static SSMMDeliver mo(String text) throws Exception {
		Gateway.stub.mo("13900001111", "10086", text);
		Gateway.await(5000, () -> client.ssmm_check_deliver(60).getLength() > 0);
		SSMMDeliver d = (SSMMDeliver) client.ssmm_get_deliver().getMsg();
		assertEquals("13900001111", d.getSrcTerminalId());
		assertEquals(text, new String(d.getMsgContent().getBuffer(), StandardCharsets.UTF_16BE));
		return d;
	}

	private static void part(String src, String text, int... head) throws Exception {
		// Header bytes come first, then the text at two bytes per character; head 5,0,3,9,2,1 with
		// a2 gives 6 + 4 = 10 bytes.
		ByteBuffer c = ByteBuffer.allocate(head.length + text.length() * 2);
		for (int h : head) {
			c.put((byte) h);
		}
		Gateway.deliver(src, 1, 0, c.put(text.getBytes(StandardCharsets.UTF_16BE)).array());
	}

	/** Hands in a DELIVRD report for the given Msg_Id carrying the given SMSC_sequence. */
	private static void report(long msgId, int smscSequence) throws Exception {
		// The field width depends on the protocol version in use: 32 for version 0x30, otherwise
		// 21.
		int w = GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30 ? 32 : 21;
		ByteBuffer c = ByteBuffer.allocate(39 + w + 4).putLong(msgId).put("DELIVRD".getBytes());
		// Body order: the 8-byte Msg_Id, the stat DELIVRD, 20 + w zero bytes, then the 4-byte
		// SMSC_sequence.
		Gateway.deliver("13800138000", 0, 1, c.put(new byte[20 + w]).putInt(smscSequence).array());
	}

	private static String nextMo() throws Exception {
		// Waits for a queued deliver and returns its text; the tests use it to see which long
		// message was completed next.
		Gateway.await(5000, () -> client.ssmm_check_deliver(60).getLength() > 0);
		return new String(((SSMMDeliver) client.ssmm_get_deliver().getMsg()).getMsgContent().getBuffer(), StandardCharsets.UTF_16BE);
	}

	private static long sent(ResultBean queued) throws Exception {
		// Polls the response for the queued id until its error is 0 and returns the Msg_Id the
		// gateway gave.
		return Gateway.await(5000, () -> {
			ResultBean r = client.ssmm_get_rsp_by_id(queued.getId());
			return r.getError() == 0 ? ((SSMMSubmitResp) r.getMsg()).getMsgId() : null;
		});
	}

	@Test
	public void moIsAnsweredAndQueued() throws Exception {
		long id = mo("hello").getMsgId();
		// Waits until the stub records a deliver response pairing this Msg_Id with result 0.
		Gateway.await(2000, () -> Gateway.stub.deliverResps().stream().anyMatch(r -> Arrays.equals(r, new long[] { id, 0 })));
	}

	@Test
	public void oneCharacterMoIsAnsweredAndKeepsTheLink() throws Exception {
		long id = mo("Y").getMsgId();
		Gateway.await(2000, () -> Gateway.stub.deliverResps().stream().anyMatch(r -> r[0] == id));
		// One login only: the one-character message did not cost the link.
		assertEquals(1, Gateway.stub.logins());
	}

	@Test
	public void longMoPartsAreJoinedIntoOne() throws Exception {
		mo(new String(new char[100]).replace('\0', 'm') + "end");
		// mo has already checked that the whole 103-character text came as one deliver; no second
		// deliver may be waiting.
		assertEquals(0, client.ssmm_check_deliver(60).getLength());
	}

	@Test
	public void longMoPartsAreJoinedBySenderAndReference() throws Exception {
		// Part 1 of two messages waits while others with the same reference (another sender, or a
		// 16-bit one whose bytes read as the same digits) come whole; then a one-part message.
		part("13900002222", "a1", 5, 0, 3, 9, 2, 1);
		part("13900002222", "c1", 6, 8, 4, 1, 23, 2, 1);
		part("13900001111", "b1", 5, 0, 3, 9, 2, 1);
		part("13900001111", "b2", 5, 0, 3, 9, 2, 2);
		// Only b has both parts, so its message comes out first even though a1 and c1 arrived
		// earlier.
		assertEquals("b1b2", nextMo());
		part("13900002222", "d1", 6, 8, 4, 12, 3, 2, 1);
		part("13900002222", "d2", 6, 8, 4, 12, 3, 2, 2);
		assertEquals("d1d2", nextMo());
		// a2 completes a1, which has the same sender and reference 9; b, with reference 9 from
		// another sender, was already taken.
		part("13900002222", "a2", 5, 0, 3, 9, 2, 2);
		assertEquals("a1a2", nextMo());
		part("13900002222", "c2", 6, 8, 4, 1, 23, 2, 2);
		assertEquals("c1c2", nextMo());
		part("13900001111", "one", 5, 0, 3, 7, 1, 1);
		assertEquals("one", nextMo());
	}

	@Test
	public void statusReportIsKeyedByTheGatewayMsgId() throws Exception {
		// The third argument, Registered_Delivery 1, makes the stub send a DELIVRD report for this
		// submit.
		long msgId = sent(client.ssmm_normal_submit(Gateway.submit("x".getBytes(), (short) 0, (short) 1), 0));
		Gateway.await(5000, () -> client.ssmm_check_status_report(60).getLength() > 0);
		ResultBean r = client.ssmm_get_status_report_by_id(String.valueOf(msgId));
		assertEquals(0, r.getError());
		SSMMStatusReport report = (SSMMStatusReport) r.getMsg();
		assertEquals(msgId, report.getMsgId());
		assertEquals("DELIVRD", report.getStat());
		assertEquals("13800138000", report.getDestTerminalId());
		// Fetching by id removes the report, so a second fetch gives 150.
		assertEquals(150, client.ssmm_get_status_report_by_id(String.valueOf(msgId)).getError());
	}

	@Test
	public void getStatusReportTakesTheNextOneThenReportsAnEmptyQueue() throws Exception {
		long msgId = sent(client.ssmm_normal_submit(Gateway.submit("y".getBytes(), (short) 0, (short) 1), 0));
		Gateway.await(5000, () -> client.ssmm_check_status_report(60).getLength() > 0);
		assertEquals(msgId, ((SSMMStatusReport) client.ssmm_get_status_report().getMsg()).getMsgId());
		// Taking the only report empties the queue: get then gives 150, and check with 0 gives
		// 156.
		assertEquals(150, client.ssmm_get_status_report().getError());
		assertEquals(156, client.ssmm_check_status_report(0).getError());
	}

	@Test
	public void longMessagePartReportsAreMergedIntoOne() throws Exception {
		// 150 letters are 300 bytes, sent in parts; the part reports must come out as one report
		// under the merged Msg_Id, with none left queued.
		byte[] text = new String(new char[150]).replace('\0', 'u').getBytes(StandardCharsets.UTF_16BE);
		long msgId = sent(client.ssmm_long_submit(Gateway.submit(text, (short) 8, (short) 1), 0));
		ResultBean r = Gateway.await(5000, () -> {
			ResultBean b = client.ssmm_get_status_report_by_id(String.valueOf(msgId));
			return b.getError() == 0 ? b : null;
		});
		assertEquals("DELIVRD", ((SSMMStatusReport) r.getMsg()).getStat());
		assertEquals(0, client.ssmm_check_status_report(60).getLength());
	}

	@Test
	public void mergedLongReportIsTheFirstPartReportUnderTheMessageId() throws Exception {
		// Registered_Delivery 0: the stand-in sends none; the part reports are handed in, first the
		// one for the part whose Msg_Id the merged response took.
		Gateway.stub.clearSubmits();
		byte[] text = new String(new char[150]).replace('\0', 'v').getBytes(StandardCharsets.UTF_16BE);
		long msgId = sent(client.ssmm_long_submit(Gateway.submit(text, (short) 8, (short) 0), 0));
		List<IsmgStub.Submit> parts = Gateway.stub.submits();
		// Sorts the part whose Msg_Id the merged response took to the front (false sorts before
		// true), so it gets SMSC_sequence 1 and the others 2, 3 and so on.
		parts.sort((a, b) -> Boolean.compare(a.msgId != msgId, b.msgId != msgId));
		for (int i = 0; i < parts.size(); i++) {
			report(parts.get(i).msgId, i + 1);
			// A pause between hand-ins keeps the reports in this order.
			Thread.sleep(100);
		}
		SSMMStatusReport report = Gateway.await(5000, () -> (SSMMStatusReport) client.ssmm_get_status_report_by_id(String.valueOf(msgId)).getMsg());
		assertEquals(msgId, report.getMsgId());
		// Sequence 1 shows the merged report is the first part's report.
		assertEquals(1, report.getSmscSequence());
	}

	@Test
	public void waitingLongMessageReportsAreMergedAfterAnExpiryPass() throws Exception {
		// The time-out task runs 5 s after login, then every 5 s; the expiry is 60 s.
		Gateway.stub.clearSubmits();
		byte[] text = new String(new char[150]).replace('\0', 'w').getBytes(StandardCharsets.UTF_16BE);
		assertEquals(0, client.ssmm_long_submit(Gateway.submit(text, (short) 8, (short) 0), 1).getError());
		// Waits 6 s, so the time-out task has had its first run at 5 s before any part report
		// comes in.
		Thread.sleep(6000);
		for (IsmgStub.Submit part : Gateway.stub.submits()) {
			report(part.msgId, 0);
		}
		assertEquals("DELIVRD", Gateway.await(5000, () -> (SSMMStatusReport) client.ssmm_get_status_report().getMsg()).getStat());
		assertEquals(0, client.ssmm_check_status_report(60).getLength());
	}
}
