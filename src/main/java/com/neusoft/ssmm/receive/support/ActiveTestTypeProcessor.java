/*
 * Handles link-maintenance traffic by command id. An incoming active-test response is only logged.
 * An incoming active-test request is answered with a response built from the request's own header.
 * Any other command id is logged as an error.
 */
package com.neusoft.ssmm.receive.support;

import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.pdu.CMPPHeader;
import com.neusoft.ssmm.message.pdu.SSMMActiveTestResp;
import com.neusoft.ssmm.message.util.ByteBuffer;

import org.apache.mina.common.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveTestTypeProcessor extends AbstractUnNormalTypeProcessor {

	private static final Logger LOG = LoggerFactory.getLogger(ActiveTestTypeProcessor.class);
	
	/**
	 * 活动测试应答
	 */
	private static final byte[] ACTIVE_TEST_RESP_BYTES = new byte[] { (byte) 0x80, 0x00, 0x00, 0x08 };

	/**
	 * 活动测试
	 */
	private static final byte[] ACTIVE_TEST_BYTES = new byte[] {0x00, 0x00, 0x00, 0x08 };
	
	private static final String ACTIVETEST_NAME = "链路维护处理器";
	
	public ActiveTestTypeProcessor(){
		setName(ACTIVETEST_NAME);
	}
	
	@Override
	protected void validateMstTypeAndProcess(IoSession session, byte[] msg,
			byte[] commandId) {
		ByteBuffer bb = new ByteBuffer();
		if (compareTwoBytes(ACTIVE_TEST_RESP_BYTES, commandId)) {
			LOG.info(getName()+"接收到链路维护应答,链路正常.");
		} else if(compareTwoBytes(ACTIVE_TEST_BYTES, commandId)){
			bb.setBuffer(msg);
			SSMMActiveTestResp activeTestResp = new SSMMActiveTestResp();
			// The header is parsed from the request bytes, then its length is overwritten with 13
			// and its command with 0x80000008, the same value as ACTIVE_TEST_RESP_BYTES.
			CMPPHeader header = new CMPPHeader();
			try {
				header.setBody(bb);
				header.setPk_len(13);
				header.setPk_cmd(0x80000008);
				activeTestResp.setHeader(header);
				activeTestResp.setReserved((short)0x00);
				// 1: 应答消息
				SendAndReceiveMsgTypeProcessor.sendAndReceiveMsgType(session,activeTestResp.getBody().getBuffer(), 1);
			} catch (NotEnoughDataInByteBufferException e) {
				LOG.error(getName()+"消息头解析异常!",e);
			}
		}else{
			// Index 7 is the last byte of the command id.
			LOG.error(getName()+"非法的消息类型:" + msg[COMMAND_ID_LASTPOSITION_IN_MSG]+"内容:"+this.bytes2String(msg));
		}
	}
}
