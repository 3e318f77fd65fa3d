/*
 * Sends one MT submit synchronously and reports the outcome in a ResultBean. synchSend chooses a
 * path from the submit's TP-UDHi value and content length: it splits long content into parts
 * through the long-message helper, or puts a 6-byte port header in front of the content. It then
 * passes each part to synchSendNormalMessage. That method writes the encoded body to the order
 * connector and polls the responsion_q cache under the part's sequence id until a response arrives
 * or the configured timeout passes. It gives any response to synchMatch, which files it in
 * submit_rsp_q and sets the result code. The current send's state lives in the ssmmSubmit, flag
 * and resultBean fields, so setSsmmSubmit must be called before each synchSend, and the helper
 * methods fill the same resultBean that synchSend returns.
 */
package com.neusoft.ssmm.main.shortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.global.ErrorCodeConstants;
import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.main.longShortMessage.ISynchronizationLongSubmit;
import com.neusoft.ssmm.main.longShortMessage.SynchronizationLongSubmit;
import com.neusoft.ssmm.main.util.BaseIntChangeBytes2;
import com.neusoft.ssmm.main.util.DateUtil;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.message.exception.OutOfBoundsException;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;
import com.neusoft.ssmm.service.ServiceSupporter;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @Title: SSMMSynchSendMessage.java
 * @ClassName: SSMMSynchSendMessage
 * @Description:同步发送处理类，是同步发送的核心业务处理流程类
 */
public class SSMMSynchSendMessage {

	/**
	 * MT消息Submit
	 */
	private SSMMSubmit ssmmSubmit = null;

	/**
	 * 缓存帮助类
	 */
	private IMapManager mapManager = null;

	/**
	 * 日志
	 */
	private Logger LOG = LoggerFactory.getLogger(SSMMSynchSendMessage.class);

	/**
	 * 线程名
	 */
	private static final String SYNCH_SEND = "[同步发送处理]";

	/**
	 * 标记
	 */
	private boolean flag = true;

	/**
	 * 发送超时时间
	 */
	private static final long configTime = Integer.parseInt(LoadConfigFile.getInstance().getWait_submit_rsp_timeout());

	/**
	 * 应答状态表
	 */
	private List<Integer> errorCodes = ErrorCodeConstants.errorCodeList;

	/**
	 * ResultBean类
	 */
	private ResultBean resultBean = null;

	/**
	 * 长短信业务处理
	 */
	private ISynchronizationLongSubmit synchronizationLongSubmit = null;

	/**
	 * 默认构造函数
	 */
	public SSMMSynchSendMessage() {
		// 初始化缓存帮助类
		this.mapManager = (IMapManager) SpringBootStrap.getInstance().getBean("cacheManager");

		// 长短信发送业务
		this.synchronizationLongSubmit = new SynchronizationLongSubmit();

		// 返回bean
		this.resultBean = new ResultBean();
	}

	/**
	 * 处理同步发送业务
	 * 
	 * @return ResultBean
	 */
	public ResultBean synchSend() {

		// flag starts true for each send and is cleared by any failed part (encoding error,
		// timeout or listed failure code), so after a multi-part send it shows whether every part
		// succeeded.
		this.flag = true;
		// Each send returns its own ResultBean, so one already returned is not changed by the next.
		this.resultBean = new ResultBean();
		// 获取系统级流水号
		String sequenceId = String.valueOf(this.ssmmSubmit.getHeader().getPk_seq());

		// 根据消息头的TP-UDHi字段来判断是否是特殊消息

		// 特殊消息
		if (this.ssmmSubmit.getTPUdhi() == GlobalConfigConstants.SPECIAL_UDHI_MSG) {

			LOG.info(getName() + "------->>>>根据消息的【TPUDhi】判断" + this.ssmmSubmit.getTPUdhi() + "为特殊消息");

			// 根据消息的内容长度判断消息的类型
			int msgLength = this.ssmmSubmit.getMsgContent().length;

			// The source port decides below whether a special message of at most 140 bytes gets a
			// port header; the over-140 path does not look at it.
			int srcPort = this.ssmmSubmit.getSrcPort();

			// 长短信 判断: 内容长度大于140
			if (msgLength > 140) {

				LOG.info(getName() + "------->>>>根据消息的内容的长度判断" + msgLength + "为长消息,将长消息存放到CACHE_LONG_SUBMIT_Q队列之中");

				// 获取长短信发送集合
				SSMMSubmit[] ssmmSubmitArray = synchronizationLongSubmit.dealLongSubmit(this.ssmmSubmit);

				// 循环发送
				for (SSMMSubmit submit : ssmmSubmitArray) {

					// Each part is sent and waited for in turn under its own header sequence id,
					// and an earlier part's failure does not stop the later parts from being sent.
					this.resultBean = synchSendNormalMessage(submit, String.valueOf(submit.getHeader().getPk_seq()));
				}

				// 看是否发送出去
				if (this.getFlag()) {
					// The outcome of every part is reflected through flag, and setMsg reports the
					// original unsplit submit rather than the last part.
					this.resultBean.setError(ErrorCodeConstants.SSMM_SUCCESS);
					this.resultBean.setMsg(this.ssmmSubmit);
				} else {
					// 状态错误
					this.resultBean.setError(ErrorCodeConstants.SSMM_SUBMIT_SEND_FAILURE);
					this.resultBean.setMsg(this.ssmmSubmit);
				}

			}

			// 特殊消息
			else {

				// 源端口号在有效范围内
				if (srcPort > 0 && srcPort < 65535) {

					// 长短信 判断: 内容长度大于134
					if (msgLength > 134) {

						// 获取长短信发送集合
						SSMMSubmit[] ssmmSubmitArray = synchronizationLongSubmit.dealLongSubmit(this.ssmmSubmit);

						// 循环发送
						for (SSMMSubmit submit : ssmmSubmitArray) {

							// This path covers 135 to 140 content bytes with a valid source port;
							// for example 138 bytes plus the 6-byte port header would give 144
							// bytes.
							this.resultBean = synchSendNormalMessage(submit, String.valueOf(submit.getHeader().getPk_seq()));
						}

						// 看是否发送出去
						if (this.getFlag()) {
							this.resultBean.setError(ErrorCodeConstants.SSMM_SUCCESS);
							this.resultBean.setMsg(this.ssmmSubmit);
						} else {
							// 状态错误
							this.resultBean.setError(ErrorCodeConstants.SSMM_SUBMIT_SEND_FAILURE);
							this.resultBean.setMsg(this.ssmmSubmit);
						}

					}

					// 不超过134字节的短信不需要分拆
					else {
						// 封装消息内容
						byte[] buffer = this.ssmmSubmit.getMsgContent();

						// 在内容前加6字节的端口头
						byte[] bufferAppend = new byte[6 + buffer.length];

						// Layout: two length bytes, then the destination port and the source port
						// as two bytes each, then the content; 134 content bytes give a 140-byte
						// array.
						bufferAppend[0] = 0x05; // ud_length
						bufferAppend[1] = 0x04; // inf_len

						// 目的端口号，源端口号
						try {
							// If deal throws (a port outside 0..65535), nothing is sent and
							// error 32 (input parameter) is returned.
							bufferAppend[2] = BaseIntChangeBytes2.deal(this.ssmmSubmit.getDestPort())[0];
							bufferAppend[3] = BaseIntChangeBytes2.deal(this.ssmmSubmit.getDestPort())[1];

							bufferAppend[4] = BaseIntChangeBytes2.deal(srcPort)[0];
							bufferAppend[5] = BaseIntChangeBytes2.deal(srcPort)[1];
						} catch (OutOfBoundsException e) {
							e.printStackTrace();
							this.resultBean.setError(ErrorCodeConstants.SSMM_INPUT_PARAMETER_ERROR);
							this.resultBean.setMsg(this.ssmmSubmit);
							return this.resultBean;
						}

						// 封装内容
						System.arraycopy(buffer, 0, bufferAppend, 6, buffer.length);

						// 设置内容
						this.ssmmSubmit.setMsgContent(bufferAppend);

						// 不超过134字节的特殊短信单条发送
						synchSendNormalMessage(this.ssmmSubmit, sequenceId);
					}

				} else {
					// Reached when the source port is 0 or less, or 65535 or more; the content
					// goes out unchanged, with no port header.
					LOG.info(getName() + "------->>>>根据消息的内容的长度判断" + msgLength + "为不是长消息，但是属于特殊消息");

					// 源端口号不在有效范围内，按正常短信发送
					this.resultBean = synchSendNormalMessage(this.ssmmSubmit, sequenceId);
				}
			}
		}

		// 普通短信
		else if (this.ssmmSubmit.getTPUdhi() == GlobalConfigConstants.NORMAL_UDHI_MSG) {

			// The normal TP-UDHi value sends the content as it is, with no splitting or header.
			LOG.info(getName() + "------->>>>根据消息的【TPUDhi】判断" + this.ssmmSubmit.getTPUdhi() + "为普通消息");

			// 正常短信直接发送
			this.resultBean = synchSendNormalMessage(this.ssmmSubmit, sequenceId);
		} else {

			// Any other TP-UDHi value sends nothing and returns the UDHI error code with the
			// original submit.
			LOG.error(getName() + "Msg_id为" + this.ssmmSubmit.getMsgId() + "的消息TPUdhI字段填写错误....");

			// 构建ResultBean
			this.resultBean.setError(ErrorCodeConstants.SSMM_UDHI_ERROR);
			this.resultBean.setMsg(this.ssmmSubmit);
		}
		// Every path returns the bean created at the start of this call, because
		// synchSendNormalMessage and synchMatch fill and return that same object.
		return this.resultBean;
	}

	/**
	 * 同步发送
	 * 
	 * @param ssmmSubmit
	 * @param sequenceId
	 */
	public ResultBean synchSendNormalMessage(SSMMSubmit ssmmSubmit, String sequenceId) {
		// If encoding or writing the body throws UnsupportedEncodingException, the method returns
		// at once without polling for a response.
		try {
			byte[] sendMessage = ssmmSubmit.getBody().getBuffer();

			ServiceSupporter.getOrderConnector().sendMsg(sendMessage);

		} catch (UnsupportedEncodingException e1) {

			LOG.error(getName() + "---->>>Msg_id为:" + ssmmSubmit.getMsgId() + "的消息封装CMPP协议时出现异常");

			// A part of a long message that was not sent makes the whole message fail.
			this.flag = false;
			this.resultBean.setError(ErrorCodeConstants.SSMM_PROTOCOL_ENCAP_ERROR);
			this.resultBean.setMsg(ssmmSubmit);

			return this.resultBean;
		}

		// 略微休眠
		try {
			// The short pause comes before the first cache lookup; an interrupt is only logged and
			// does not stop the send.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			LOG.error(getName() + "同步处理线程休眠异常....");
		}

		// The loop ends only when a response is found in responsion_q under sequenceId or the time
		// elapsed since getSeneTime1 goes over configTime seconds; with a configured 30, the limit
		// is 30 × 1000 = 30000 ms.
		SSMMSubmitResp ssmmSubmit_rsp = null;

		// 循环等待平台应答
		while (true) {

			// 从缓存获取平台应答
			ssmmSubmit_rsp = (SSMMSubmitResp) this.mapManager.getFromCacheNoWait("responsion_q", sequenceId);

			// 获取开始等待平台应答时的当前时间
			long currentTime = DateUtil.getCurrentTime();

			// 取当前系统时间
			long currentTime1 = System.currentTimeMillis();

			// 打印时间信息
			LOG.info(getName() + "当前时间为--->>>" + currentTime + "发送时间---->>>>" + ssmmSubmit.getSendTime() + "超时时间间隔：----->>>>" + configTime);

			// 超时判断
			if ((currentTime1 - ssmmSubmit.getSeneTime1()) > configTime * 1000) {
				// The timeout check runs before the response check, so once more than the limit
				// has passed (e.g. 30001 ms), a response read in the same pass is not matched.
				LOG.info(getName() + "Msg_id为:" + ssmmSubmit.getMsgId() + "的消息发送超时");

				// 构建ResultBean
				this.resultBean.setError(ErrorCodeConstants.SSMM_SUBMIT_TIMEOUT);
				this.resultBean.setMsg(ssmmSubmit);

				this.flag = false;
				break;
			}

			// 未等到平台应答正常处理
			if (ssmmSubmit_rsp == null) {

				// 休眠
				try {
					// This gives a poll roughly every millisecond; an interrupted sleep is logged
					// and polling goes on.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					LOG.error(getName() + "线程休眠时出现异常");
				} catch (Throwable t) {
					LOG.error(getName() + "线程休眠时出现Throwable异常");
				}
			} else {

				// 长短信判断及平台响应推入队列CACHE_SUBMIT_RSP_Q
				this.synchronizationLongSubmit.dealLongSubmitResp(ssmmSubmit_rsp);

				// Every response is given to dealLongSubmitResp first and only then matched
				// against the submit.
				LOG.info(getName() + "---->>>>同步发送消息成功，并且得到了MT消息的应答MsgId:" + ssmmSubmit_rsp.getMsgId() + "SequenceId为" + ssmmSubmit_rsp.getHeader().getPk_seq());

				// 判断状态，匹配，构建ResultBean
				this.resultBean = synchMatch(ssmmSubmit, ssmmSubmit_rsp);

				break;
			}
		}
		// Returns the shared resultBean as set by synchMatch, by the timeout branch or by the
		// encoding-error branch.
		return this.resultBean;
	}

	/**
	 * 发送成功后的动作
	 * 
	 * @param ssmmSubmit
	 * @param ssmmSubmit_rsp
	 */
	public ResultBean synchMatch(SSMMSubmit ssmmSubmit, SSMMSubmitResp ssmmSubmit_rsp) {

		// 错误码标识
		int errorCode = ssmmSubmit_rsp.getResult();

		// 打印错误码
		LOG.info(getName() + "------>>>>>对MT应答进行匹配，【MT应答SequenceId】为" + ssmmSubmit_rsp.getHeader().getPk_seq() + "【原MT消息SequenceId】为" + ssmmSubmit.getHeader().getPk_seq() + "网关返回给SPMT应答消息的【错误码】" + errorCode);

		// SequenceId
		String sequenceId = String.valueOf(ssmmSubmit_rsp.getHeader().getPk_seq());

		// MsgId
		long id = ssmmSubmit.getMsgId();

		// 转字符
		String key = String.valueOf(id);

		// 判断错误码是否在错误码表之中且不为0，是则算应答失败
		if (errorCodes.contains(errorCode) && errorCode != 0) {

			// 标记
			flag = false;

			// Only codes listed in errorCodes, other than 0, count as failures. 0 and any unlisted
			// code are treated as success.
			LOG.info(getName() + "------>>>>>生成一条发送失败的应答响应存入CACHE_SUBMIT_RSP_Q队列【Msgid】" + id);

			this.resultBean.setError(ErrorCodeConstants.SSMM_SUBMIT_SEND_FAILURE);
			this.resultBean.setMsg(ssmmSubmit);

			// Both outcomes store the response in submit_rsp_q under the submit's MsgId and remove
			// it from responsion_q under the response's sequence id, so the same response is not
			// picked up by a later poll.
			this.mapManager.put2CacheNoWait("submit_rsp_q", key, ssmmSubmit_rsp);

			// 删掉responsion_q中的对象
			this.mapManager.removeFromCacheNoWait("responsion_q", sequenceId);

		} else {
			// 未出错

			LOG.info(getName() + "------>>>>>生成一条发送成功的应答响应存入CACHE_SUBMIT_RSP_Q队列【Msgid】" + id);

			this.mapManager.put2CacheNoWait("submit_rsp_q", key, ssmmSubmit_rsp);
			// 删掉responsion_q中的对象
			this.mapManager.removeFromCacheNoWait("responsion_q", sequenceId);

			this.resultBean.setError(ErrorCodeConstants.SSMM_SUCCESS);
			this.resultBean.setMsg(ssmmSubmit);
		}

		return this.resultBean;
	}

	/**
	 * @return the ssmmSubmit
	 */
	public SSMMSubmit getSsmmSubmit() {
		return ssmmSubmit;
	}

	/**
	 * @param ssmmSubmit
	 *            the ssmmSubmit to set
	 */
	public void setSsmmSubmit(SSMMSubmit ssmmSubmit) {
		// Must be set before synchSend, which reads the sequence id, TP-UDHi, content and ports
		// from this submit and may replace its content with the port-prefixed copy.
		this.ssmmSubmit = ssmmSubmit;
	}

	/**
	 * @return the synch_send
	 */
	public static String getName() {
		return SYNCH_SEND;
	}

	/**
	 * @return the flag
	 */
	public boolean getFlag() {
		// Read after a multi-part send to learn whether any part failed; it is reset only at the
		// start of synchSend.
		return flag;
	}

}
