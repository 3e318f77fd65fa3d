/*
 * Contract for processing a received message, given as raw bytes, together with its MINA session.
 */
package com.neusoft.ssmm.receive;

import org.apache.mina.common.IoSession;

public interface IUnNormalTypeProcessor {
	
	public void process(IoSession session,byte[] msg);

}
