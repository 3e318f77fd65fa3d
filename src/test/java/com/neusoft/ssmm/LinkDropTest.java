package com.neusoft.ssmm;

import static org.junit.Assert.assertEquals;

import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.client.SSMMClientImpl;

import ismg.IsmgStub;

import org.junit.Test;

/** Links dropped by the gateway come back once each and stay up. */
public class LinkDropTest {

	/** A queued send (flag 0) is answered with result 0. */
	static void answered(SSMMClientImpl client) throws Exception {
		ResultBean r = client.ssmm_normal_submit(Gateway.submit("hello"), 0);
		assertEquals(163, r.getError());
		Gateway.await(8000, () -> client.ssmm_get_rsp_by_id(r.getId()).getError() == 0);
	}

	/** Waits out one turn of the re-login loop (2 s pause, 3 s wait for its entry, the interval). */
	static void stable(int logins, int links) throws Exception {
		Thread.sleep(6500);
		assertEquals("logins", logins, Gateway.stub.logins());
		assertEquals("links", links, Gateway.stub.links());
	}

	@Test
	public void droppedLinksComeBackOnce() throws Exception {
		// four links re-login at once, each woken by the others' responses too
		SSMMClientImpl client = Gateway.login((short) 0x30, "connect_count", "4");
		IsmgStub stub = Gateway.stub;
		stub.drop();
		Gateway.await(12000, () -> stub.logins() == 8 && stub.links() == 4);
		stable(8, 4);
		answered(client);
	}
}
