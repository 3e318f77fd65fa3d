/*
 * Drops the only link and waits for the second login. It then makes the stub fail the next submit
 * with 8 and checks that the client sends that submit again and gets 0.
 */
package com.neusoft.ssmm;

import static org.junit.Assert.assertEquals;

import com.neusoft.ssmm.client.SSMMClientImpl;

import ismg.IsmgStub;

import org.junit.Test;

/** A result listed in err_codes is still sent again after a re-login. */
public class LinkRetryTest {

	@Test
	public void listedErrorIsRetriedAfterRelogin() throws Exception {
		SSMMClientImpl client = Gateway.login((short) 0x30);
		IsmgStub stub = Gateway.stub;
		stub.drop();
		Gateway.await(8000, () -> stub.logins() == 2 && stub.links() == 1);
		stub.failNext(8, 1);
		LinkDropTest.answered(client);
		// The stub records both tries: first the failed one, then the resent one.
		assertEquals(2, stub.submits().size());
		assertEquals(8, stub.submits().get(0).result);
		assertEquals(0, stub.submits().get(1).result);
	}
}
