/*
 * Writes already-encoded protocol messages to a MINA session and logs around each write.
 * sendAndReceiveMsgType tells an active test (0) from its response (1), and sendAndLogoutResp
 * sends a logout response.
 */
package com.neusoft.ssmm.receive.support;

import com.neusoft.ssmm.main.util.BaseTypeConvertor;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendAndReceiveMsgTypeProcessor {
	
	private static final Logger LOG = LoggerFactory.getLogger(SendAndReceiveMsgTypeProcessor.class);
	
	private static final String ACTIVETEST_SEND_NAME = "[链路维护消息发送处理器]";
	private static final String TERMINATE_RESP = "[登陆退出应答处理器]";
	
	/**
	 * type: 0 为检测消息, 1 为检测应答消息
	 */
	public static void sendAndReceiveMsgType(IoSession session,byte[] msg,int type){
		if(type == 0){
			LOG.info(ACTIVETEST_SEND_NAME+" 发送链路检测消息:"+ BaseTypeConvertor.bytes2String(msg));
		}else if(type == 1){
			LOG.info(ACTIVETEST_SEND_NAME+" 发送检测应答消息:"+ BaseTypeConvertor.bytes2String(msg));
		}
		// MINA writes asynchronously, so the "sent" log after this line means the write was
		// queued, not delivered. A type other than 0 or 1 is still written, but without any log.
		session.write(ByteBuffer.wrap(msg));
		if(type == 0){
			LOG.info(ACTIVETEST_SEND_NAME+"链路检测消息包发送成功.");
		}else if(type == 1){
			LOG.info(ACTIVETEST_SEND_NAME+"链路检测应答消息包发送成功.");
		}
	}
	
	public static void sendAndLogoutResp(IoSession session,byte[] msg){
		session.write(ByteBuffer.wrap(msg));
		LOG.info(TERMINATE_RESP+"登陆应答消息包发送成功.");
	}
}
