/*
 * Contract for processing one received message, given as raw bytes, on its MINA session.
 */
package com.neusoft.ssmm.receive;

import org.apache.mina.common.IoSession;

public interface IReceiveHandler {

	public void handle(IoSession session,byte[] msg);
	
}
