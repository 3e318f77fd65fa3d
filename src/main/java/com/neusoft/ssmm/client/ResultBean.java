package com.neusoft.ssmm.client;

import java.io.Serializable;

/**
 * What each client call returns: an error code (0 unless set), the message it concerns, and the
 * id, length, count or content the call reports.
 */
public class ResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int error;

	private Object msg;

	private String id;

	private int length;

	private int count;

	private String msgContent;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public Object getMsg() {
		return msg;
	}

	public void setMsg(Object msg) {
		this.msg = msg;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
}
