/*
 * Serializable holder for the response state of one long submit: pk_seq, the fragment total, an
 * expiry stamp, a message id, a result code, a CMPP header, a key, the string list keyRspList and
 * an update time. The constructor runs reset(), so a new instance starts with zero counts and
 * result, an empty timeout, a fresh header and an empty list. key, msgId and updateTime keep the
 * Java defaults null, 0 and 0.
 */
package com.neusoft.ssmm.main.longShortMessage;

import com.neusoft.ssmm.message.pdu.CMPPHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装从短信网关收回的各条短消息的发送状态返回,将多一个属性保存状态返回处理结果
 */
public class LongSSMMSubmitRespBean implements Serializable {
	
	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = 3257001055869875506L;
	private int pk_seq;
	/**
	 * 超长短信的总条数
	 */
	private int pkTotal;
	/**
	 * 超长短信超时时间
	 */
	private String msgTimeout;
	
	/**
	 * 长短信应答的消息id
	 */
	private long msgId;
	
	private int result=0;
	private CMPPHeader header;
	private String key;
	private List<String> keyRspList ;
	
	
	private long updateTime;
	
	public LongSSMMSubmitRespBean() {
		super();
		reset();
	}
	
	/**
	 * Also replaces the header and list with new objects, dropping any previous contents.
	 */
	private void reset() {
		this.pk_seq=0;
		this.pkTotal=0;
		this.msgTimeout="";
		this.result = 0;
		this.header = new CMPPHeader();
		this.keyRspList=new ArrayList<String>();
	}

	public int getPk_seq() {
		return pk_seq;
	}

	public void setPk_seq(int pk_seq) {
		this.pk_seq = pk_seq;
	}

	public int getPkTotal() {
		return pkTotal;
	}

	public void setPkTotal(int pkTotal) {
		this.pkTotal = pkTotal;
	}

	public String getMsgTimeout() {
		return msgTimeout;
	}

	public void setMsgTimeout(String msgTimeout) {
		this.msgTimeout = msgTimeout;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public CMPPHeader getHeader() {
		return header;
	}

	public void setHeader(CMPPHeader header) {
		this.header = header;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Returns the live list, so changes made by a caller alter this bean.
	 */
	public List<String> getKeyRspList() {
		return keyRspList;
	}

	public void setKeyRspList(List<String> keyRspList) {
		this.keyRspList = keyRspList;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
}
