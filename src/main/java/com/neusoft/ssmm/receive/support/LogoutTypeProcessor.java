/*
 * Handles logout traffic by command id. A logout response is only logged. A logout request is
 * answered with a terminate response whose header length is 12, and the observable is then
 * notified with a "LOGOUT" bean naming the connector. Any other command id is logged as an error.
 */
package com.neusoft.ssmm.receive.support;

import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.pdu.CMPPHeader;
import com.neusoft.ssmm.message.pdu.SSMMTerminateResp;
import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.transport.ExceptionObservable;
import com.neusoft.ssmm.transport.ObserverBean;

import org.apache.mina.common.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从链路主动发出登出消息，处理其他方登出问题包含本身协议中发送消息包接收应答消息
 *
 */
public class LogoutTypeProcessor extends AbstractUnNormalTypeProcessor {

	private static final Logger LOG = LoggerFactory.getLogger(LogoutTypeProcessor.class);
	
	/**
	 * Must be set via setObservable before a logout request arrives, since the notification
	 * dereferences it.
	 */
	private ExceptionObservable observable;
	
	/**
	 * 登出
	 */
	private static final byte[] LOGOUT_BYTES = new byte[] { 0x00, 0x00, 0x00, 0x02 };
	
	/**
	 * 登出应答
	 */
	private static final byte[] LOGOUT_RESP_BYTES = new byte[] { (byte) 0x80, 0x00, 0x00, 0x02 };
	
	private static final String LOGOUT_NAME = "登出处理器";
	
	public LogoutTypeProcessor() {
		setName(LOGOUT_NAME);
	}
	
	@Override
	protected void validateMstTypeAndProcess(IoSession session, byte[] msg,
			byte[] commandId) {
		ByteBuffer bb = new ByteBuffer();
		if (compareTwoBytes(LOGOUT_RESP_BYTES, commandId)) {
			LOG.info(getName()+"接收到登出应答,不作处理.");
		} else if(compareTwoBytes(LOGOUT_BYTES, commandId)){
			bb.setBuffer(msg);
			SSMMTerminateResp disConnectorResp = new SSMMTerminateResp();
			CMPPHeader header = new CMPPHeader();
			try {
				// The header is parsed from the request, then its length and command are
				// overwritten; 0x80000002 equals LOGOUT_RESP_BYTES.
				header.setBody(bb);
				header.setPk_len(12);
				header.setPk_cmd(0x80000002);
				disConnectorResp.setHeader(header);
				SendAndReceiveMsgTypeProcessor.sendAndLogoutResp(session, disConnectorResp.getBody().getBuffer());
			} catch (NotEnoughDataInByteBufferException e) {
				LOG.error(getName()+"消息头解析异常!",e);
			}
			// This notification sits outside the try, so observers still hear of the logout when
			// the header could not be parsed and no response was sent. Unlike the login bean, no
			// session is attached.
			ObserverBean bean = new ObserverBean();
			bean.setName((String)session.getAttribute("connectorName"));
			bean.setResult("LOGOUT");
			observable.setChanged();
			observable.notifyObservers(bean);
			LOG.info(getName()+"服务器主动发出登出请求,将该条链路断开完成!");
		}else{
			LOG.error(getName()+"非法的消息类型:" + msg[COMMAND_ID_LASTPOSITION_IN_MSG]+"内容:"+this.bytes2String(msg));
		}
	}

	public void setObservable(ExceptionObservable observable) {
		this.observable = observable;
	}
}
