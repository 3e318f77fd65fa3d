package com.neusoft.ssmm;

import static org.junit.Assert.*;

import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.client.SSMMClientImpl;
import com.neusoft.ssmm.message.pdu.SSMMDeliver;
import com.neusoft.ssmm.message.pdu.SSMMStatusReport;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** Jobs 10 and 11 against the stand-in; Receive20Test and Receive30Test log in with each version. */
public abstract class ReceiveCases {

	static SSMMClientImpl client;

	private static SSMMDeliver mo(String text) throws Exception {
		Gateway.stub.mo("13900001111", "10086", text);
		Gateway.await(5000, () -> client.ssmm_check_deliver(60).getLength() > 0);
		SSMMDeliver d = (SSMMDeliver) client.ssmm_get_deliver().getMsg();
		assertEquals("13900001111", d.getSrcTerminalId());
		assertEquals(text, new String(d.getMsgContent().getBuffer(), StandardCharsets.UTF_16BE));
		return d;
	}

	private static long sent(ResultBean queued) throws Exception {
		return Gateway.await(5000, () -> {
			ResultBean r = client.ssmm_get_rsp_by_id(queued.getId());
			return r.getError() == 0 ? ((SSMMSubmitResp) r.getMsg()).getMsgId() : null;
		});
	}

	@Test
	public void moIsAnsweredAndQueued() throws Exception {
		long id = mo("hello").getMsgId();
		Gateway.await(2000, () -> Gateway.stub.deliverResps().stream().anyMatch(r -> Arrays.equals(r, new long[] { id, 0 })));
	}

	@Test
	public void oneCharacterMoIsAnsweredAndKeepsTheLink() throws Exception {
		long id = mo("Y").getMsgId();
		Gateway.await(2000, () -> Gateway.stub.deliverResps().stream().anyMatch(r -> r[0] == id));
		assertEquals(1, Gateway.stub.logins());
	}

	@Test
	public void longMoPartsAreJoinedIntoOne() throws Exception {
		mo(new String(new char[100]).replace('\0', 'm') + "end");
		assertEquals(0, client.ssmm_check_deliver(60).getLength());
	}

	@Test
	public void statusReportIsKeyedByTheGatewayMsgId() throws Exception {
		long msgId = sent(client.ssmm_normal_submit(Gateway.submit("x".getBytes(), (short) 0, (short) 1), 0));
		Gateway.await(5000, () -> client.ssmm_check_status_report(60).getLength() > 0);
		ResultBean r = client.ssmm_get_status_report_by_id(String.valueOf(msgId));
		assertEquals(0, r.getError());
		SSMMStatusReport report = (SSMMStatusReport) r.getMsg();
		assertEquals(msgId, report.getMsgId());
		assertEquals("DELIVRD", report.getStat());
		assertEquals("13800138000", report.getDestTerminalId());
		assertEquals(150, client.ssmm_get_status_report_by_id(String.valueOf(msgId)).getError());
	}

	@Test
	public void getStatusReportTakesTheNextOneThenReportsAnEmptyQueue() throws Exception {
		long msgId = sent(client.ssmm_normal_submit(Gateway.submit("y".getBytes(), (short) 0, (short) 1), 0));
		Gateway.await(5000, () -> client.ssmm_check_status_report(60).getLength() > 0);
		assertEquals(msgId, ((SSMMStatusReport) client.ssmm_get_status_report().getMsg()).getMsgId());
		assertEquals(150, client.ssmm_get_status_report().getError());
		assertEquals(156, client.ssmm_check_status_report(0).getError());
	}

	@Test
	public void longMessagePartReportsAreMergedIntoOne() throws Exception {
		byte[] text = new String(new char[150]).replace('\0', 'u').getBytes(StandardCharsets.UTF_16BE);
		long msgId = sent(client.ssmm_long_submit(Gateway.submit(text, (short) 8, (short) 1), 0));
		ResultBean r = Gateway.await(5000, () -> {
			ResultBean b = client.ssmm_get_status_report_by_id(String.valueOf(msgId));
			return b.getError() == 0 ? b : null;
		});
		assertEquals("DELIVRD", ((SSMMStatusReport) r.getMsg()).getStat());
		assertEquals(0, client.ssmm_check_status_report(60).getLength());
	}
}
