/*
 * Holds the state of one long message being reassembled: one text slot per fragment, an expiry
 * stamp, a copy of a fragment's deliver and an update time. LongSSMMDeliverRunnable keeps one per
 * sender and reference in deliver_msgContentHeader and fills slots as fragments arrive.
 */
package com.neusoft.ssmm.main.longShortMessage;

import com.neusoft.ssmm.message.pdu.SSMMDeliver;

import java.io.Serializable;

public class LongSSMMDeliverBean implements Serializable {

	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = 3257566217664737841L;

	/**
	 * Index i holds the text of fragment i+1, and an empty string marks a fragment not yet
	 * received.
	 */
	private String[] msg_content;
	private String msgTimeout;
	private SSMMDeliver ssmmDeliver=null;

	public LongSSMMDeliverBean(String[] msg_content) {

		super();
		this.msg_content = msg_content;
		this.msgTimeout = "";
		this.ssmmDeliver = new SSMMDeliver();
		
	}
	
	/**
	 * Milliseconds since the epoch, set when the bean is first cached.
	 */
	private long updateTime;

	public String[] getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String[] msg_content) {
		this.msg_content = msg_content;
	}

	public String getMsgTimeout() {
		return msgTimeout;
	}


	public void setMsgTimeout(String msgTimeout) {
		this.msgTimeout = msgTimeout;
	}


	public SSMMDeliver getSsmmDeliver() {
		return ssmmDeliver;
	}


	public void setSsmmDeliver(SSMMDeliver ssmmDeliver) {
		this.ssmmDeliver = ssmmDeliver;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
}
