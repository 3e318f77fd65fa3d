package com.neusoft.ssmm;

import static org.junit.Assert.*;

import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.client.SSMMClientImpl;

import org.junit.Test;

public class SmokeTest {
	@Test
	public void smoke() throws Exception {
		SSMMClientImpl client = Gateway.login((short) 0x30);
		assertEquals(1, client.ssmm_get_connection_status().getCount());
		ResultBean r = client.ssmm_normal_submit(Gateway.submit("hello"), 0);
		assertEquals(163, r.getError());
		Gateway.await(5000, () -> client.ssmm_get_rsp_by_id(r.getId()).getError() == 0);
		ResultBean w = client.ssmm_normal_submit(Gateway.submit("hello2"), 1);
		System.out.println("WAIT RESULT " + w.getError());
		System.out.println("SUBMITS " + Gateway.stub.submits().size());
	}
}
