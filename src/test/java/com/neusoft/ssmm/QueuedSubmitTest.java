/*
 * Inits without logging in, so nothing is sent, then works on the submit queue. It looks up ids on
 * an empty queue, queues two submits, reads one, takes it and cancels the other. It checks each
 * error code, and that the stub got no submit at the end.
 */
package com.neusoft.ssmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.client.SSMMClientImpl;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;

import org.junit.Test;

/**
 * Submits still waiting in submit_q (not logged in, so nothing sends them).
 */
public class QueuedSubmitTest {

	@Test
	public void waitingSubmitsAreFoundReadTakenAndCancelled() throws Exception {
		SSMMClientImpl client = Gateway.init(1);
		assertEquals(150, client.ssmm_get_submit("1").getError());
		assertEquals(150, client.getSSMMSubmitContentById("1").getError());
		assertEquals(156, client.ssmm_check_submit(0).getError());
		assertEquals(0, client.ssmm_check_submit(60).getLength());
		String first = client.ssmm_normal_submit(Gateway.submit("first"), 0).getId();
		String second = client.ssmm_normal_submit(Gateway.submit("second"), 0).getId();
		assertEquals(2, client.ssmm_check_submit(60).getLength());
		assertEquals("first", client.getSSMMSubmitContentById(first).getMsgContent());
		assertEquals(155, client.getSSMMSubmitContentById("1").getError());
		assertEquals(154, client.ssmm_get_submit("").getError());
		// get_submit removes the entry, so asking again for the same id gives 155 and a null
		// message.
		ResultBean taken = client.ssmm_get_submit(first);
		assertEquals("first", new String(((SSMMSubmit) taken.getMsg()).getMsgContent()));
		ResultBean missing = client.ssmm_get_submit(first);
		assertEquals(155, missing.getError());
		assertNull(missing.getMsg());
		assertEquals(154, client.ssmm_cancel_send_msg("").getError());
		// Cancelling removes the waiting submit: 157 the first time, 155 the second, and the queue
		// ends empty.
		assertEquals(157, client.ssmm_cancel_send_msg(second).getError());
		assertEquals(155, client.ssmm_cancel_send_msg(second).getError());
		assertEquals(0, client.ssmm_check_submit(60).getLength());
		assertEquals(0, Gateway.stub.submits().size());
	}
}
