/*
 * Two tests against a loopback port. The first tries a login with nothing listening, then one the
 * stub refuses for a wrong password, then a correct one that brings up two links, which must stay
 * up. The second connects and disconnects one bare connector twice.
 */
package com.neusoft.ssmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.neusoft.ssmm.client.SSMMClientImpl;
import com.neusoft.ssmm.transport.MinaConnector;

import ismg.IsmgStub;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.apache.mina.common.IoHandlerAdapter;
import org.junit.Test;

/**
 * A login the gateway refuses, or that finds no gateway listening, does not stop the next
 * login.
 */
public class LoginTest {

	@Test
	public void loginAfterFailedLoginsSucceeds() throws Exception {
		int port;
		// Binds an ephemeral port and frees it at once, so the port is known but nothing listens
		// on it until the stub starts.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		SSMMClientImpl client = Gateway.init(1, "connect_count", "2", "port2", "" + port);
		assertEquals(1, client.ssmm_login_ismg(Gateway.ACCOUNT, Gateway.PASSWORD, (short) 0x20));
		assertEquals(0, client.ssmm_get_connection_status().getCount());

		IsmgStub stub = new IsmgStub(port, 0, Gateway.ACCOUNT, Gateway.PASSWORD);
		stub.start();
		assertEquals(1, client.ssmm_login_ismg(Gateway.ACCOUNT, "wrong", (short) 0x20));
		// The refused attempt counts neither a link nor a login at the stub.
		assertEquals(0, stub.links());
		assertEquals(0, stub.logins());

		assertEquals(0, client.ssmm_login_ismg(Gateway.ACCOUNT, Gateway.PASSWORD, (short) 0x20));
		assertEquals(2, stub.links());
		assertEquals(2, client.ssmm_get_connection_status().getCount());
		// After a 4 s pause both links must still be up, on both sides.
		Thread.sleep(4000);
		assertEquals(2, stub.links());
		assertEquals(2, client.ssmm_get_connection_status().getCount());
	}

	@Test
	public void linkNotLoggedInDisconnectsAndConnectsAgain() throws Exception {
		Gateway.init(1);
		MinaConnector link = new MinaConnector("again");
		link.setHandler(new IoHandlerAdapter());
		InetSocketAddress gateway = new InetSocketAddress(InetAddress.getLoopbackAddress(), Gateway.stub.port2());
		// Two rounds show that after disConnect the session is null and the same connector can
		// connect again.
		for (int i = 0; i < 2; i++) {
			assertTrue(link.connect(gateway));
			link.disConnect();
			assertNull(link.getSession());
		}
	}
}
