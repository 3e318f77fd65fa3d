package com.neusoft.ssmm;

import com.neusoft.ssmm.client.SSMMClientImpl;

import ismg.IsmgStub;

import org.junit.Test;

/** A link dropped again just after its re-login is rebuilt once more, and only once. */
public class LinkFlapTest {

	@Test
	public void droppedAgainRightAfterRelogin() throws Exception {
		// reconnect_interval 3: the first re-login is still settling when the second drop comes
		SSMMClientImpl client = Gateway.login((short) 0x30, "reconnect_interval", "3");
		IsmgStub stub = Gateway.stub;
		stub.drop();
		Gateway.await(8000, () -> stub.logins() == 2 && stub.links() == 1);
		LinkDropTest.answered(client);
		stub.drop();
		Gateway.await(12000, () -> stub.logins() == 3 && stub.links() == 1);
		LinkDropTest.stable(3, 1);
		LinkDropTest.answered(client);
	}
}
