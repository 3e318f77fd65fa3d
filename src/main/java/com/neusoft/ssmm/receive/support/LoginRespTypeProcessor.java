/*
 * Handles the login response. When the command id matches and the parsed status is 0, it stores
 * the raw response on the session under "LOGIN". It then notifies the observable with a bean
 * carrying the connector name, "LOGIN" and the session. A nonzero status only logs and returns,
 * and any other command id is logged as an error.
 */
package com.neusoft.ssmm.receive.support;

import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.pdu.SSMMConnectResp;
import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.transport.ExceptionObservable;
import com.neusoft.ssmm.transport.ObserverBean;

import java.io.UnsupportedEncodingException;

import org.apache.mina.common.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginRespTypeProcessor extends AbstractUnNormalTypeProcessor {

	private static final int LOGIN_SUCCESS_SIGN = 0;
	
	private static final Logger LOG = LoggerFactory.getLogger(LoginRespTypeProcessor.class);
	
	/**
	 * Must be set through setObservable before a successful login response arrives, or the
	 * notification fails with a NullPointerException.
	 */
	private ExceptionObservable observable;
	
	private static final String LOGIN_NAME_SIGN = "LOGIN";
	
	/**
	 * 登录应答
	 */
	private static final byte[] LOGIN_RESP_BYTES = new byte[] { (byte) 0x80, 0x00, 0x00, 0x01 };

	private static final String LOGIN_RESP_NAME = "登录应答处理器";
	public LoginRespTypeProcessor(){
		setName(LOGIN_RESP_NAME);
	}
	@Override
	protected void validateMstTypeAndProcess(IoSession session, byte[] msg,
			byte[] commandId) {
		if(compareTwoBytes(LOGIN_RESP_BYTES, commandId)){
			ByteBuffer bb = new ByteBuffer();
			bb.setBuffer(msg);
			SSMMConnectResp connectResp = new SSMMConnectResp();
			try {
				connectResp.setBody(bb);
			} catch (NotEnoughDataInByteBufferException e) {
				LOG.error(getName()+"解析数据异常!",e);
			} catch (UnsupportedEncodingException e) {
				LOG.error(getName()+"解析数据异常!",e);
			}
			// Any status other than 0 stops here, with no session attribute set and no observer
			// notified.
			if(connectResp.getStatus() != LOGIN_SUCCESS_SIGN){
				LOG.info(getName()+"登录鉴权失败,请重新确认发送数据.");
				return;
			}
			ObserverBean bean = new ObserverBean();
			// Taken from the session attribute "connectorName"; it is null if that attribute was
			// never set.
			bean.setName((String)session.getAttribute("connectorName"));
			session.setAttribute(LOGIN_NAME_SIGN, msg);
			bean.setResult(LOGIN_NAME_SIGN);
			bean.setSession(session);
			observable.setChanged();
			observable.notifyObservers(bean);
			LOG.info(getName()+"接收到登录应答,并通知同步模块完成!");
		}else{
			LOG.error(getName()+"非法的消息类型:" + msg[COMMAND_ID_LASTPOSITION_IN_MSG]+"内容:"+this.bytes2String(msg));
		}
	}
	
	public void setObservable(ExceptionObservable observable) {
		this.observable = observable;
	}
}
