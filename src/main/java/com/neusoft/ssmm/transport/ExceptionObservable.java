package com.neusoft.ssmm.transport;

import java.util.Observable;

/**
 * Link events (re-login, login response, logout) for the connector manager. setChanged is public
 * because the handler and the processors raise the events.
 */
public class ExceptionObservable extends Observable {

	@Override
	public synchronized void setChanged() {
		super.setChanged();
	}
}
