package com.neusoft.ssmm.main.shortMessage;

import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;

/**
 * 消息发送队列
 */
public interface ISSMMSubmitQueue {
	/**
	 * 异步发送下行数据
	 * @param pdu 下行数据PDU
	 */
	public ResultBean asynchSendSubmitSM(SSMMSubmit pdu);
	/**
	 * 发送数据
	 * @param pdu 下行数据PDU
	 */
	public ResultBean synchSendSubmitSM(SSMMSubmit pdu);
	/**
	 * 撤回已发出的消息
	 * @param messageId 消息标识ID
	 */
	public ResultBean cancelSendMsg(String messageId);
	/**
	 * 用于判断客户消息发送队列中是否还有消息等待发送
	 * @param waitTime 消息发送窗口等待的时间
	 */
	public ResultBean checkSubmit(long waitTime);
	/**
	 * 取出已发送数据队列的一条SequenceId为sequenceId消息
	 */
	public ResultBean getSubmit(String sequenceId);
	
	/**
	 * 查询消息内容
	 * @param messageId 消息标识ID
	 * @return 消息内容
	 */
	public ResultBean getSubmitContentById(String messageId);
}
