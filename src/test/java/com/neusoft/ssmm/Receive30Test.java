/*
 * Runs every ReceiveCases test after logging in with version 0x30.
 */
package com.neusoft.ssmm;

import org.junit.BeforeClass;

public class Receive30Test extends ReceiveCases {
	@BeforeClass
	public static void login() throws Exception {
		client = Gateway.login((short) 0x30);
	}
}
