/*
 * A serializable record kept under submit_resp_msg_id for one long MT message. It tracks how many
 * segment reports are still due, a non-DELIVRD stat if one was reported, the timeout, and the
 * segment keys needed for cleanup.
 */
package com.neusoft.ssmm.main.longShortMessage;

import com.neusoft.ssmm.message.pdu.SSMMStatusReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LongStatusReportBean implements Serializable {
	private static final long serialVersionUID = 3256442525371151417L;
	/**
	 * 报文序列号
	 */
	private int pk_seq ;
	/**
	 * 报文总条数
	 */
	private int pkTotal;
	/**
	 * 报告stat
	 */
	private String stat;
	/**
	 * 状态报告msgid
	 */
	private long msgId;
	/**
	 * 过期时间<br/>
	 * 格式14bit
	 */
	private String msgTimeout;
	/**
	 * 第一条到达的状态报告的深度克隆，用于转发给SP
	 */
	private SSMMStatusReport ssmmStatusReport = null;
	/**
	 * 记录key值，方便删除缓存
	 */
	private String key;
	/**
	 * 单条状态报告的键值集合，方便在过期时将所有状态报告对象删除
	 */
	private List<String> keyStatusList;

	/**
	 * 更新时间
	 */
	private long updateTime;
	
	/**
	 * The constructor delegates to reset so that a new bean never has a null keyStatusList, which
	 * the timeout task iterates over.
	 */
	public LongStatusReportBean(){
		reset();
	}
	
	private void reset() {
		pk_seq = 0;
		pkTotal = 0;
		// stat is replaced only by a non-DELIVRD segment stat, so it stays DELIVRD only while
		// every segment arriving here reported DELIVRD.
		stat = "DELIVRD";
		// An empty timeout sorts below any 14-digit stamp, so LongSSMMTimeoutTask treats a bean
		// whose timeout was never set as already expired.
		msgTimeout = "";
		msgId = 0;
		key = "";
		ssmmStatusReport = null;
		keyStatusList = new ArrayList<String>();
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

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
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

	public SSMMStatusReport getSsmmStatusReport() {
		return ssmmStatusReport;
	}

	public void setSsmmStatusReport(SSMMStatusReport ssmmStatusReport) {
		this.ssmmStatusReport = ssmmStatusReport;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<String> getKeyStatusList() {
		return keyStatusList;
	}

	public void setKeyStatusList(List<String> keyStatusList) {
		this.keyStatusList = keyStatusList;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
