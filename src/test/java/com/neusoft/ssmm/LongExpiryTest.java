package com.neusoft.ssmm;

import static java.nio.charset.StandardCharsets.UTF_16BE;
import static org.junit.Assert.assertEquals;

import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.client.SSMMClientImpl;
import com.neusoft.ssmm.message.pdu.SSMMDeliver;
import com.neusoft.ssmm.message.pdu.SSMMStatusReport;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;

import java.nio.ByteBuffer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The long-message time-out task runs 5 s after login, then every 5 s; both expiries are 1 s here. */
public class LongExpiryTest {

	private static SSMMClientImpl client;

	@BeforeClass
	public static void login() throws Exception {
		client = Gateway.login((short) 0x30, "long_deliver_expire_timeout", "1", "long_submit_expire_timeout", "1");
	}

	@Test
	public void incompleteLongMoIsDeliveredWithThePartThatCame() throws Exception {
		// The stand-in sends only whole texts, so part 1 of 2 (a 0x30 DELIVER) is handed to the
		// client's receive handler as its link would hand it.
		byte[] text = "first half".getBytes(UTF_16BE);
		Gateway.deliver("13900001111", 1, 0, ByteBuffer.allocate(6 + text.length).put(new byte[] { 5, 0, 3, 77, 2, 1 }).put(text).array());
		Gateway.await(12000, () -> client.ssmm_check_deliver(60).getLength() > 0);
		SSMMDeliver d = (SSMMDeliver) client.ssmm_get_deliver().getMsg();
		assertEquals("first half", new String(d.getMsgContent().getBuffer(), UTF_16BE));
		assertEquals("13900001111", d.getSrcTerminalId());
	}

	@Test
	public void longMessageWhoseReportsNeverComeGetsAnExpiredReport() throws Exception {
		// Registered_Delivery 0: the stand-in sends no report for the parts.
		byte[] text = new String(new char[150]).replace('\0', 'u').getBytes(UTF_16BE);
		ResultBean queued = client.ssmm_long_submit(Gateway.submit(text, (short) 8, (short) 0), 0);
		long msgId = Gateway.await(5000, () -> {
			ResultBean r = client.ssmm_get_rsp_by_id(queued.getId());
			return r.getError() == 0 ? ((SSMMSubmitResp) r.getMsg()).getMsgId() : null;
		});
		SSMMStatusReport report = Gateway.await(12000, () -> (SSMMStatusReport) client.ssmm_get_status_report_by_id(String.valueOf(msgId)).getMsg());
		assertEquals("EXPIRED", report.getStat());
		assertEquals(msgId, report.getMsgId());
	}
}
