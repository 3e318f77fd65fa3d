package com.neusoft.ssmm.transport;

import org.apache.mina.common.IoSession;

/**
 * One link event: the connector's name, what happened (RELOGIN, LOGIN, LOGOUT) and its session.
 */
public class ObserverBean {

	private String name;

	private String result;

	private IoSession session;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public IoSession getSession() {
		return session;
	}

	public void setSession(IoSession session) {
		this.session = session;
	}
}
