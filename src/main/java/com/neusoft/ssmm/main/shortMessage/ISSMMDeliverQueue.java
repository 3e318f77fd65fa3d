package com.neusoft.ssmm.main.shortMessage;

import com.neusoft.ssmm.client.ResultBean;

/**
 * 消息接收队列
 */
public interface ISSMMDeliverQueue {
	
	/**
	 * 检查是否有接收上行消息
	 */
	public ResultBean checkDeliverSM(long waitTime);
	/**
	 * 取出接收数据队列中的一条上行消息并将其移除
	 * @return 如果接收数据队列为空，则返回带错误码的结果；否则返回其中的一条上行消息
	 */
	public ResultBean getDeliverSM(); 
	/**
	 * 检查是否有submitResp消息返回
	 */
	public ResultBean checkResp(long waitTime);
	/**
	 * 取出接收数据队列的一条submitResp消息
	 */
	public ResultBean getResp();
	/**
	 * 检查是否有StatusReport消息返回
	 */
	public ResultBean checkStatusReport(long waitTime);
	/**
	 * 取出接收数据队列的一条StatusReport消息
	 */
	public ResultBean getStatusReportt();
	/**
	 * 根据SequenceId取出下行消息的返回消息
	 */
	public ResultBean getRespById(String sequenceId);
	/**
	 * 根据SequenceId取出下行消息的状态报告
	 */
	public ResultBean getStatusReportById(String sequenceId);
}
