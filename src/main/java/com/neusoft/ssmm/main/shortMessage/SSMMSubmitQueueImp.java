/*
 * Gives callers access to the "submit_q" cache that the send thread drains. The async method
 * stores a message under a new numeric id for that thread, and the sync method hands it to
 * SSMMSynchSendMessage instead. The other methods cancel, poll, read or take out a queued message
 * by id. Every method reports its outcome as an error code in a ResultBean. The lookups share the
 * ssmmSubmit field, so one instance used by several callers at once shares that value.
 */
package com.neusoft.ssmm.main.shortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.client.IdGenerator;
import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.global.ErrorCodeConstants;
import com.neusoft.ssmm.main.util.DateUtil;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 短消息发送接收队列管理类，为外部提供添加删除消息的方法
 */
public class SSMMSubmitQueueImp implements ISSMMSubmitQueue {
	private static final Logger LOG = LoggerFactory.getLogger(SSMMSubmitQueueImp.class);
	
	/**
	 * SSMM 短消息发送队列
	 */
	private final static String SUBMIT_QUEUE = "[消息发送队列]";

	/**
	 *常驻内存信息处理类
	 */
	private IMapManager mapManager = null;

	/**
	 * The object made in the constructor is replaced by the first lookup in cancelSendMsg,
	 * getSubmit or getSubmitContentById.
	 */
	private SSMMSubmit ssmmSubmit = null;

	private SSMMSynchSendMessage synchSend = null;

	/**
	 * 创建一个消息队列管理器
	 */
	public SSMMSubmitQueueImp() {
		mapManager = (IMapManager) SpringBootStrap.getInstance().getBean("cacheManager");
		ssmmSubmit = new SSMMSubmit();
		synchSend = new SSMMSynchSendMessage();
	}

	/**
	 * 根据消息id删除消息队列中的短消息
	 * 
	 * @param id
	 *            消息的id
	 * @return 删除操作之后的结果
	 */
	public ResultBean cancelSendMsg(String id) {
		ResultBean resultBean = new ResultBean();
		// A null or empty id is rejected before the cache is read.
		if (id == null || id.equals("")) {
			resultBean.setError(ErrorCodeConstants.SSMM_GET_SUBMIT_ERROR);
			return resultBean;
		}
		// Only a message still waiting in submit_q can be cancelled. Once the send thread has
		// moved it to the window or to long_submit_q, the lookup gives null and the result is
		// ISNULL.
		ssmmSubmit = (SSMMSubmit) mapManager.getFromCacheNoWait("submit_q", id);
		if (ssmmSubmit == null) {
			resultBean.setError(ErrorCodeConstants.SSMM_MESSAGE_ISNULL_ERROR);
		} else { //删除对象
			mapManager.removeFromCacheNoWait("submit_q", id);
			resultBean.setError(ErrorCodeConstants.SSMM_CANCEL_SUCCESS);
		}
		return resultBean;
	}

	/**
	 * 在给定时间内分六次轮询发送队列，队列中有消息时立即返回
	 * 
	 * @param timeouts
	 *            查询的时间
	 * @return 查询结果，包含发送队列的长度
	 */
	public ResultBean checkSubmit(long timeouts) {
		ResultBean resultBean = new ResultBean();
		// Zero is rejected. A negative value reaches Thread.sleep, which throws
		// IllegalArgumentException; that is logged and the loop goes on.
		if (timeouts == 0) {
			resultBean.setError(ErrorCodeConstants.SSMM_CHECK_TIMEOUT_ERROR);
			return resultBean;
		}
		// For example, timeouts 600 gives n = 100: up to six checks with a 100 ms sleep after
		// each, about 600 ms in all, ending early as soon as a check finds the queue non-empty.
		long n = timeouts / 6;
		int size = 0;
		for (int i = 0; i < 6; ++i) {
			size = mapManager.getCacheSize("submit_q");
			if (size > 0) {
				break;
			}
			try {
				Thread.sleep(n);
			} catch (InterruptedException e) {
				LOG.error(getName() + "线程在休眠的时候出现异常" );
			} catch (Throwable t) {
				LOG.error(getName() + "线程在休眠的时候出现Throwable异常" );
			}
		}
		resultBean.setLength(size);
		return resultBean;
	}

	/**
	 * 查找消息队列中指定的消息对象，并将其从队列中移除
	 * 
	 * @param id
	 *            对象id
	 * @return 已经找到的消息对象
	 */
	public ResultBean getSubmit(String id) {
		ResultBean resultBean = new ResultBean();
		if (null == id || "".equals(id)) {
			LOG.info(getName() + "Message_id为空，不能找到消息");
			resultBean.setError(ErrorCodeConstants.SSMM_GET_SUBMIT_ERROR);
			resultBean.setMsg(null);
			return resultBean;
		}
		if (mapManager.getCacheSize("submit_q") == 0) {

			resultBean.setError(ErrorCodeConstants.SSMM_EMPTY);
			resultBean.setMsg(null);
			return resultBean;
		} else {
			ssmmSubmit = (SSMMSubmit) mapManager.getFromCacheNoWait("submit_q", id);
			// The remove runs whether or not the lookup found anything, so a successful call takes
			// the message out of the send queue.
			if (ssmmSubmit == null) {
				resultBean.setError(ErrorCodeConstants.SSMM_MESSAGE_ISNULL_ERROR);
			}
			resultBean.setMsg(ssmmSubmit);

			mapManager.removeFromCacheNoWait("submit_q", id);
		}
		return resultBean;
	}

	/**
	 * Works like getSubmit, but leaves the message in the queue and returns only its content as a
	 * String.
	 */
	public ResultBean getSubmitContentById(String id) {
		ResultBean resultBean = new ResultBean();
		if (null == id || "".equals(id)) {
			LOG.info(getName() + "Message_id为空，不能找到消息");
			resultBean.setError(ErrorCodeConstants.SSMM_GET_SUBMIT_ERROR);
			resultBean.setMsg(null);
			return resultBean;
		}
		if (mapManager.getCacheSize("submit_q") == 0) {
			resultBean.setError(ErrorCodeConstants.SSMM_EMPTY);
			resultBean.setMsg(null);
			return resultBean;
		} else {
			ssmmSubmit = (SSMMSubmit) mapManager.getFromCacheNoWait("submit_q", id);
			if (ssmmSubmit == null) {
				resultBean.setError(ErrorCodeConstants.SSMM_MESSAGE_ISNULL_ERROR);
			} else {
				// The bytes are decoded with the platform default charset.
				resultBean.setMsgContent(new String(ssmmSubmit.getMsgContent()));
			}
		}
		return resultBean;
	}

	/**
	 * 将一条短消息放入发送队列，由发送线程异步发送
	 * 
	 * @param msg
	 *            等待发送的短消息
	 * @return 短消息放入队列之后的结果对象
	 */
	public ResultBean asynchSendSubmitSM(SSMMSubmit msg) {

		ResultBean resultBean = new ResultBean();

		if (msg == null) {
			resultBean.setError(ErrorCodeConstants.SSMM_SUBMIT_MSG_ERROR);
		} else {
			//规范化消息ID
			String msg_id = IdGenerator.next();
			// The parse and reformat drops leading zeros (for example "007" becomes "7"), so the
			// cache key matches the text of the stored msgId. A non-numeric id throws
			// NumberFormatException.
			msg_id = this.idHandler(msg_id);

			msg.setMsgId(Long.parseLong(msg_id));
			msg.setSendType(0); // 异步存放队列
			// Resetting the count means the first send by the send thread sets it to 1.
			msg.setCount(0);
			resultBean.setError(ErrorCodeConstants.SSMM_SUBMIT_INSERTQUEUE_SUCCESS);
			msg.setUpdateTime(System.currentTimeMillis());
			mapManager.put2CacheNoWait("submit_q", msg_id, msg);
			resultBean.setMsg(msg);
			resultBean.setId(msg_id);
			LOG.info(getName() + "异步发送消息---->>>消息Msg_Id为:" + msg_id + " sequenceId为：" +msg.getHeader().getPk_seq());
		}
		return resultBean;
	}

	/**
	 * 同步发送短消息
	 * 
	 * @param msg
	 *            消息对象
	 * @return 发送的结果
	 */
	public ResultBean synchSendSubmitSM(SSMMSubmit msg) {
		ResultBean resultBean = new ResultBean();
		if (msg == null) {
			resultBean.setError(ErrorCodeConstants.SSMM_SUBMIT_MSG_ERROR);
		} else {
			// This id does not go through idHandler, and the message is never put into submit_q.
			String msg_id = IdGenerator.next();
			msg.setMsgId(Long.parseLong(msg_id));
			msg.setSendType(1); // 同步发送
			msg.setSendTime(DateUtil.getCurrentTime());

			/**
			 * 设置发送时间（毫秒）
			 */
			msg.setSeneTime1(System.currentTimeMillis());

			// synchSend is shared by every call on this instance, so its message is set just
			// before synchSend runs.
			synchSend.setSsmmSubmit(msg);
			LOG.info(getName() + "同步发送消息---->>>消息Msg_id为："+msg_id+"\n消息的SequenceId为:" + msg.getHeader().getPk_seq());
			resultBean = synchSend.synchSend();
		}
		return resultBean;
	}

	public static String getName() {
		return SUBMIT_QUEUE;
	}

	/**
	 * 规范化消息id：转换为long后再转回字符串
	 */
	public String idHandler(String id) {
		return String.valueOf(Long.parseLong(id));
	}

}
