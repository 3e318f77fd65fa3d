package com.neusoft.ssmm;

import static org.junit.Assert.assertEquals;

import com.neusoft.ssmm.client.SSMMClientImpl;

import ismg.IsmgStub;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A link whose login gets no answer in time is logged in by the delayed re-login. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LinkLateLoginTest {

	private static volatile IsmgStub stub;

	private static volatile boolean unansweredClosed;

	/** A port where the first link's login gets no answer; the gateway then listens there. */
	private static int muteThenGateway() throws Exception {
		ServerSocket mute = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = mute.getLocalPort();
		stub = null;
		unansweredClosed = false;
		new Thread(() -> {
			try {
				// takes the login and never answers, leaving that link open; the gateway then
				// listens on the same port
				Socket unanswered = mute.accept();
				mute.close();
				stub = new IsmgStub(port, 0, Gateway.ACCOUNT, Gateway.PASSWORD);
				stub.start();
				while (unanswered.getInputStream().read() >= 0) {
					// holds the link until the client closes it
				}
				unansweredClosed = true;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
		return port;
	}

	@Test
	public void unansweredLoginIsRetriedLater() throws Exception {
		SSMMClientImpl client = Gateway.init(1, "port2", "" + muteThenGateway());
		assertEquals(1, client.ssmm_login_ismg(Gateway.ACCOUNT, Gateway.PASSWORD, (short) 0x20));
		Gateway.await(5000, () -> stub != null && stub.links() == 1);
		LinkDropTest.answered(client);
		assertEquals(1, client.ssmm_get_connection_status().getCount());
		// the retry closed the unanswered link
		Gateway.await(2000, () -> unansweredClosed);
	}

	@Test
	public void whileItIsRetriedTheOtherLinksLogIn() throws Exception {
		SSMMClientImpl client = Gateway.init(1, "connect_count", "3", "port2", "" + muteThenGateway());
		assertEquals(0, client.ssmm_login_ismg(Gateway.ACCOUNT, Gateway.PASSWORD, (short) 0x20));
		Gateway.await(5000, () -> stub != null && stub.links() == 3);
		LinkDropTest.answered(client);
		assertEquals(3, client.ssmm_get_connection_status().getCount());
	}
}
