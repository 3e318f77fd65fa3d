/*
 * Runs a CMPP 3.0 client with count 1 and active_test_interval 1 against the shared gateway stub.
 * It checks that refused and unanswered submits are sent again, and that an idle link exchanges
 * ACTIVE_TEST in both directions. Each test sets the stub's failure or silence state, submits
 * through the client, and then counts the submits the stub recorded by their message text.
 */
package com.neusoft.ssmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.client.SSMMClientImpl;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;

import ismg.IsmgStub;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CMPP 3.0 (0x30): retries of listed results and window time-outs, and the
 * link keep-alive.
 */
public class RetryTest {

	private static SSMMClientImpl client;

	@BeforeClass
	public static void login() throws Exception {
		client = Gateway.login((short) 0x30, "count", "1", "active_test_interval", "1");
	}

	private static int result(String id) throws Exception {
		// Gateway.await is given 6 s and returns what the lambda yields; the lambda yields the
		// SSMMSubmitResp once the lookup by id reads error 0, and null before that.
		return Gateway.await(6000, () -> {
			ResultBean r = client.ssmm_get_rsp_by_id(id);
			return r.getError() == 0 ? (SSMMSubmitResp) r.getMsg() : null;
		}).getResult();
	}

	private static long sent(String text) {
		return Gateway.stub.submits().stream().filter(s -> new String(s.content).equals(text)).count();
	}

	@Test
	public void listedResultIsSentAgainAtMostCountTimes() throws Exception {
		// The stub answers the next submit with result 8. With count 1 the client sends it once
		// more and the stub answers 0, so two sends in all.
		Gateway.stub.failNext(8, 1);
		assertEquals(0, result(client.ssmm_normal_submit(Gateway.submit("again"), 0).getId()));
		assertEquals(2, sent("again"));
		// Five refusals outlast the single retry, so the test expects two sends and then 162.
		Gateway.stub.failNext(8, 5);
		assertEquals(162, result(client.ssmm_normal_submit(Gateway.submit("given up"), 0).getId()));
		assertEquals(2, sent("given up"));
		// Three of the five refusals are still pending, and clearing them keeps them away from the
		// other tests that use the same stub.
		Gateway.stub.failNext(0, 0);
	}

	@Test
	public void unansweredSubmitIsSentAgainAfterTheWindowTimeOut() throws Exception {
		Gateway.stub.setSilent(true);
		String id = client.ssmm_normal_submit(Gateway.submit("late"), 0).getId();
		// Silence is lifted only after the first copy has arrived, so only the resend can be
		// answered.
		Gateway.await(2000, () -> sent("late") == 1);
		Gateway.stub.setSilent(false);
		assertEquals(0, result(id));
		assertEquals(2, sent("late"));
	}

	@Test
	public void idleLinkIsTestedAndTheGatewaysTestAnswered() throws Exception {
		int before = Gateway.stub.activeTestsReceived();
		Gateway.await(3000, () -> Gateway.stub.activeTestsReceived() > before);
		int answered = Gateway.stub.activeTestResps();
		Gateway.stub.activeTest();
		Gateway.await(2000, () -> Gateway.stub.activeTestResps() > answered);
		// No connect_count is given, so both sides are expected to hold one logged-in link.
		assertTrue(client.ssmm_get_connection_status().getCount() == 1 && Gateway.stub.links() == 1);
	}
}
