package com.neusoft.ssmm.main.longShortMessage;

import com.neusoft.ssmm.message.pdu.SSMMSubmit;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;

/**
 * 功能描述:处理长信下发,将一条长信下发请求拆分成多条短信,并整合各条短信的提交应答
 *
 */
public interface ISynchronizationLongSubmit {

	
	/**
	 * 功能描述:将一条长信下发请求拆分成多条短信
	 * @param ssmmSubmit 上游系统一条长信下发请求
	 * @return 返回拆分成的短信对象
	 */
	public SSMMSubmit[] dealLongSubmit(SSMMSubmit ssmmSubmit);
	
	/**
	 * 功能描述:下游返回长信提交请求时，整合多条短信为一条长信并且返回一条总的发送状态返回给上游系统
	 * @param ssmmSubmitRsp 下游返回的单条短信提交应答
	 * @return 整合后的提交应答
	 */
	public SSMMSubmitResp dealLongSubmitResp(SSMMSubmitResp ssmmSubmitRsp);

	
}
