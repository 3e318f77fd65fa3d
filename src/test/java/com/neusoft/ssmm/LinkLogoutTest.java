package com.neusoft.ssmm;

import static org.junit.Assert.assertEquals;

import com.neusoft.ssmm.client.SSMMClientImpl;
import com.neusoft.ssmm.service.ConnectorManager;

import ismg.IsmgStub;

import org.junit.Test;

/** A log-out starts no re-login, even while a dropped link waits for one; a new log-in works. */
public class LinkLogoutTest {

	static void dropThenLogout(SSMMClientImpl client) throws Exception {
		Gateway.stub.drop();
		Gateway.await(1000, ConnectorManager::isReloginFlag);
		assertEquals(0, client.ssmm_logout_ismg());
	}

	static void login(SSMMClientImpl client) {
		assertEquals(0, client.ssmm_login_ismg(Gateway.ACCOUNT, Gateway.PASSWORD, (short) 0x30));
	}

	@Test
	public void logoutStartsNoRelogin() throws Exception {
		SSMMClientImpl client = Gateway.login((short) 0x30);
		IsmgStub stub = Gateway.stub;
		dropThenLogout(client);
		LinkDropTest.stable(1, 0);
		// logged in again: a dropped link is rebuilt and a listed result retried
		login(client);
		stub.drop();
		Gateway.await(8000, () -> stub.logins() == 3 && stub.links() == 1);
		stub.failNext(8, 1);
		LinkDropTest.answered(client);
		// logged out and in again at once: the waiting re-login leaves the new link alone
		dropThenLogout(client);
		login(client);
		LinkDropTest.stable(4, 1);
		assertEquals(0, client.ssmm_logout_ismg());
		Gateway.await(2000, () -> stub.links() == 0);
		assertEquals(0, client.ssmm_exit_connection());
	}
}
