package com.neusoft.ssmm;

import static org.junit.Assert.assertEquals;

import com.neusoft.ssmm.client.SSMMClientImpl;

import org.junit.Test;

/**
 * Job 2: a login the gateway refuses.
 */
public class LoginTest {

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		SSMMClientImpl client = Gateway.init(1);
		assertEquals(1, client.ssmm_login_ismg(Gateway.ACCOUNT, "wrong", (short) 0x20));
		assertEquals(0, Gateway.stub.links());
		assertEquals(0, Gateway.stub.logins());
	}
}
