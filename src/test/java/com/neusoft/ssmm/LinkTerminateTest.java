package com.neusoft.ssmm;

import com.neusoft.ssmm.client.SSMMClientImpl;

import ismg.IsmgStub;

import org.junit.Test;

/** A gateway TERMINATE is answered, the link removed and rebuilt, the workers run again. */
public class LinkTerminateTest {

	@Test
	public void terminatedLinkIsRebuilt() throws Exception {
		SSMMClientImpl client = Gateway.login((short) 0x30, "connect_count", "2");
		IsmgStub stub = Gateway.stub;
		stub.terminate();
		Gateway.await(2000, () -> stub.terminateResps() == 2);
		Gateway.await(8000, () -> stub.logins() == 4 && stub.links() == 2);
		LinkDropTest.answered(client);
		LinkDropTest.stable(4, 2);
	}
}
