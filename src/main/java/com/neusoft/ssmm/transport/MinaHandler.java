/*
 * Reacts to MINA session events for the SMS links. On a close or an exception, a connector with no
 * reconnect entry gets one and a RELOGIN notice is sent to the observable. A connector that
 * already has an entry only has its flag set again, and the running reconnect is left to handle
 * it. Received messages clear the relogin flag and go to the receive handler as byte arrays. The
 * reconnect table is keyed by the connector name that MinaConnector.connect stores on the session.
 */
package com.neusoft.ssmm.transport;

import com.neusoft.ssmm.receive.IReceiveHandler;
import com.neusoft.ssmm.service.ConnectorManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title: 短信模块
 * Description: 消息接收处理器
 * </p>
 * 
 */
public class MinaHandler extends IoHandlerAdapter {

	private static final Logger LOG = LoggerFactory
			.getLogger(MinaHandler.class);
	private static final String MINA_HANDLER_NAME = "[接收处理器] ";
	
	private String name = MINA_HANDLER_NAME;

	/**
	 * Receives the RELOGIN notices built in closeIdleSession.
	 */
	private ExceptionObservable observable;
	
    /**
	 * 接收短信消息处理器
	 */
	private IReceiveHandler receiveHandler;

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		LOG.error(getName() + "链路关闭.");
		// A connector that is already reconnecting gets only its flag set, so no second reconnect
		// starts.
		if(markIfReconnecting(session)){
			return;
		}
		//设置登录状态链路异常
		ConnectorManager.setReloginFlag(true);
		//记录需要重连的连接器
		AtomicBoolean reconnecting = new AtomicBoolean(true);
		if(!ConnectorManager.getReconnectorsName().containsKey((String) session.getAttribute(MinaConnector.CONNECTOR_NAME))){
			// Registers the connector with a true flag before notifying, so later close or
			// exception events for it stop at markIfReconnecting.
			ConnectorManager.getReconnectorsName().put((String) session.getAttribute(MinaConnector.CONNECTOR_NAME), reconnecting);
		}
		closeIdleSession(session);

	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		//设置登录状态为链路正常
		ConnectorManager.setReloginFlag(false);
		// The decoder writes each frame as a byte[], so this cast matches its output.
		receiveHandler.handle(session, (byte[])message);
	}
	

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		LOG.error(getName() + "链路IDLE.");
		//设置登录状态为链路正常
		ConnectorManager.setReloginFlag(false);
		// Idle handling clears the relogin flag and sends RELOGIN without adding a reconnect-table
		// entry.
		closeIdleSession(session);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		LOG.error(getName() + "处理消息异常！",cause);
		if(markIfReconnecting(session)){
			return;
		}
		//设置登录状态为链路异常
		ConnectorManager.setReloginFlag(true);
		//记录需要重连的连接器
		AtomicBoolean reconnecting = new AtomicBoolean(true);
		if(!ConnectorManager.getReconnectorsName().containsKey((String) session.getAttribute(MinaConnector.CONNECTOR_NAME))){
			ConnectorManager.getReconnectorsName().put((String) session.getAttribute(MinaConnector.CONNECTOR_NAME), reconnecting);
		}
		closeIdleSession(session);
	}



	/**
	 * 该连接器已在重连中(重连时关闭旧链路也会到这里)：只标记需要重连，交给进行中的重连，不再另起
	 */
	private boolean markIfReconnecting(IoSession session) {
		// A lookup that returns null means no reconnect is recorded for this connector.
		AtomicBoolean reconnecting = (AtomicBoolean) ConnectorManager.getReconnectorsName().get((String) session.getAttribute(MinaConnector.CONNECTOR_NAME));
		if(reconnecting != null){
			reconnecting.set(true);
		}
		return reconnecting != null;
	}

	private void closeIdleSession(IoSession session) {
		String connnectorName = (String) session
				.getAttribute(MinaConnector.CONNECTOR_NAME);
		LOG.error(getName() + "开始关闭 " + connnectorName + " 链路.");
		ObserverBean bean = new ObserverBean();
		bean.setName(connnectorName);
		bean.setResult("RELOGIN");
		bean.setSession(session);
		// The observable is marked as changed first, then notified with the connector name, the
		// session and the RELOGIN result.
		observable.setChanged();
		observable.notifyObservers(bean);

	}
	
	public void setReceiveHandler(IReceiveHandler receiveHandler) {
		this.receiveHandler = receiveHandler;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObservable(ExceptionObservable observable) {
		this.observable = observable;
	}

}
