/*
 * Drains the long_submitResp_q cache in a polling loop and merges the submit responses for the
 * parts of a long message into one response per message. For each key, run calls
 * dealLongSSMMSubmitResp. That method looks up the part's record in the Sequence_Id cache, records
 * the part's msgId in a status-report bean in the submit_resp_msg_id cache, and counts down the
 * parts still awaited. A response with no sequence record goes straight to submit_rsp_q, and a
 * long message's merged response goes there once its count reaches zero. The working fields are
 * rewritten on each call and only hold state for the response in hand.
 */
package com.neusoft.ssmm.main.longShortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.main.util.ITimerConfig;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongSSMMSubmitRespRunnable implements Runnable{

	// 缓存对象，消息应答缓存
	private IMapManager mapManager = null;
	// 长短信序列管理器
	private IMapManager mapManager_seq = null;
	// 状态报告缓存管理器
	private IMapManager magManager_state_report = null;
	// 日志对象
	private static final Logger LOG = LoggerFactory.getLogger(LongSSMMSubmitRespRunnable.class);

	/**
	 * Volatile so that a setFlag(false) from another thread is seen by the loop, which then stops
	 * after its current pass over the keys.
	 */
	private volatile boolean flag = true;
	// 数据创建的开关  true 创建新数据 false不再创建
	private boolean reportflag = true;

	/**
	 * Reused across calls; it holds either the matching report bean found by the scan or a newly
	 * created one.
	 */
	private LongStatusReportBean longStatusReportBean = null;
	// 系统配置资源对象-应答超时时间
	private ITimerConfig timerConfig = null;
	// 长短信业务的提示
	private static final String LONG_MESSAGE_RESP = "[长消息应答线程]";
	// 控制台打印
	private StringBuffer stringBuffer = null;	
	// 过期时间戳
	private String sysStampTimeout = null;

	/**
	 * 构造函数
	 * 
	 * @param mapManager
	 */
	public LongSSMMSubmitRespRunnable(IMapManager mapManager) {
		// Only the response cache is passed in; the sequence and status-report caches are fetched
		// from the cacheManager bean for each response.
		this.mapManager = mapManager;
		timerConfig = (ITimerConfig) SpringBootStrap.getInstance().getBean("Timeout");
	}

	/**
	 * 线程入口
	 */
	public void run() {

		while (flag) {
			try {
				// 遍历long_submitResp_q缓存，逐条处理消息
				String[] keyList = mapManager.getAllKeys("long_submitResp_q");
				if (keyList == null || keyList.length < 1) { // 无数据可遍历
					// A null or empty key list sleeps 1 ms, so the loop does not spin while the
					// queue is empty.
					Thread.sleep(1);
				} else {
					for (int i = 0; i < keyList.length; i++) {
						dealLongSSMMSubmitResp(keyList[i]);
						// 配置项SsmmOsSort为"0"时，每处理一条休眠1毫秒
						if ("0".equals(LoadConfigFile.getInstance().getSsmmOsSort())) {
							Thread.sleep(1);
						}
					}
				}
			} catch (Exception e) {
				// The exception is only logged, and the loop carries on with a fresh key list on
				// its next pass.
				LOG.info("长MT应答线程异常，异常原因" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理MT消息应答
	 * 
	 * @param key
	 * @return
	 */
	private boolean dealLongSSMMSubmitResp(String key) {
		try {
			// 应答消息
			stringBuffer = new StringBuffer();
			SSMMSubmitResp submitResp = null;
			submitResp = (SSMMSubmitResp) mapManager.getFromCacheNoWait("long_submitResp_q", key);

			// 获取缓存序列
			mapManager_seq = (IMapManager) SpringBootStrap.getInstance().getBean("cacheManager");
			// 获取状态报告缓存
			magManager_state_report = (IMapManager) SpringBootStrap.getInstance().getBean("cacheManager");
			// 序列缓存中没有此应答的记录时，按普通应答转发
			if (mapManager_seq.getFromCacheNoWait("Sequence_Id", String.valueOf(submitResp.getHeader().getPk_seq())) == null) {
				// Keyed by the source msgId, unlike a merged response, which is keyed by the
				// sequence bean's key.
				mapManager.put2CacheNoWait("submit_rsp_q", submitResp.getSrc_msgId(), submitResp);
				mapManager.removeFromCacheNoWait("long_submitResp_q", key);
				return false;
			}
			// 此数据是否需要新增，默认是需要新增
			reportflag = true;
			// 从序列里面取出来 
			LongSSMMSubmitRespBean longSSMMSubmitRespBean = (LongSSMMSubmitRespBean) mapManager_seq.getFromCacheNoWait(
							"Sequence_Id", String.valueOf(submitResp.getHeader().getPk_seq()));
			// 获取所有key值
			String[] keyListReport = magManager_state_report.getAllKeys("submit_resp_msg_id");
			// Linear scan over every report entry for one whose pk_seq equals the sequence bean's;
			// several msgId keys can hold the same bean, and the first match ends the scan.
			for (int i = 0; i < keyListReport.length; i++) {
				longStatusReportBean  = (LongStatusReportBean)magManager_state_report.getFromCacheNoWait("submit_resp_msg_id",keyListReport[i]);
				// 判断是不是空的。
				if (longStatusReportBean == null) {
					LOG.info("状态报告对象为空，请查异常");
				} else if (longSSMMSubmitRespBean == null) {
					LOG.info("MT应答对象为空，请查异常");
				
				} else {
					// 判断此应答报告对象是否有此消息记录
					if (longStatusReportBean.getPk_seq() == longSSMMSubmitRespBean.getPk_seq()){
						// 通过匹配获取对象
						reportflag = false;
						break;
					}
					
				}	
				
			}	
			
		  // The new report bean is stored under this part's msgId, and later parts of the same
		  // message find it by pk_seq and add their msgId to its keyStatusList.
		  if (reportflag) {// 没有匹配记录时需要创建 true 
			// 状态报告对象--状态报告缓存的具体实现
			longStatusReportBean = new LongStatusReportBean();
			longStatusReportBean.setPk_seq(longSSMMSubmitRespBean.getPk_seq());
			longStatusReportBean.setPkTotal(longSSMMSubmitRespBean.getPkTotal());
			longStatusReportBean.setKey(longSSMMSubmitRespBean.getKey());
			longSSMMSubmitRespBean.setMsgId(submitResp.getMsgId());
			longStatusReportBean.setMsgId(submitResp.getMsgId());
			// 计算过期时间
			sysStampTimeout = getMsgTimeOut(new SysTimeBean(),LoadConfigFile.getInstance().getLong_submit_expire_timeout());
			// 过期时间戳
			longStatusReportBean.setMsgTimeout(sysStampTimeout);
			// 记录此应答的msgId
			longStatusReportBean.getKeyStatusList().add(String.valueOf(submitResp.getMsgId()));
			// 更新时间
			longStatusReportBean.setUpdateTime(System.currentTimeMillis());
			// 存缓
			magManager_state_report.put2CacheNoWait("submit_resp_msg_id", String.valueOf(submitResp.getMsgId()),longStatusReportBean);
		  } else{// 已有匹配记录 false  需要添加此消息的key--MsgId
			// 记录此应答的msgId
			longStatusReportBean.getKeyStatusList().add(String.valueOf(submitResp.getMsgId()));
			// The same bean object is stored again under this part's msgId, so the msgId key of
			// each part leads to the one shared report.
			magManager_state_report.put2CacheNoWait("submit_resp_msg_id", String.valueOf(submitResp.getMsgId()),longStatusReportBean);
		  }	
			
			
			// 复制头部信息 Sequence_Id
			longSSMMSubmitRespBean.setHeader(submitResp.getHeader());
			// 获取还剩多少次应答 pktotal
			int pkTotal = longSSMMSubmitRespBean.getPkTotal() - 1;  
			// Example: a three-part message starts with pkTotal 3. The first two responses leave 2
			// and 1, and the third leaves 0, which triggers the merged forward below.
			longSSMMSubmitRespBean.setPkTotal((short)pkTotal);
			// A part with result 0 never overwrites an earlier non-zero result, so the last
			// non-zero part result of this message becomes the merged result.
			if (submitResp.getResult() != 0) {// 结果不为0
			    longSSMMSubmitRespBean.setResult(submitResp.getResult());
			}
			// 判断是不是所有条数应答都到了
			if (pkTotal == 0) {
			// 记录结果
				submitResp.setResult(longSSMMSubmitRespBean.getResult());
				((LongStatusReportBean)magManager_state_report.getFromCacheNoWait("submit_resp_msg_id", String.valueOf(submitResp.getMsgId()))).setMsgId(submitResp.getMsgId());
				stringBuffer.append(getName()).append("收到应答，整合成功，向SP发送，[Sequence_Id]")
					.append(longSSMMSubmitRespBean.getPk_seq()).append("[MSG_ID]")
					.append(submitResp.getMsgId()).append("应答结果")
					.append(submitResp.getResult());
				LOG.info(stringBuffer.toString());
				// The merged response carries this final part's header and msgId, but it is queued
				// under the key kept in the sequence bean.
				mapManager.put2CacheNoWait("submit_rsp_q", longSSMMSubmitRespBean.getKey(), submitResp);
			} 
			// 每处理一条应答就删除对应的序列记录
			mapManager_seq.removeFromCacheNoWait("Sequence_Id", String.valueOf(submitResp.getHeader().getPk_seq()));
			mapManager.removeFromCacheNoWait("long_submitResp_q", key);
			return true;
		} catch (Exception e) {
			// The queue entry is dropped even on failure, so a response that throws is not
			// processed again; a non-numeric expiry timeout from the configuration also ends up
			// here.
			mapManager.removeFromCacheNoWait("long_submitResp_q",key);
			LOG.info("处理长MT应答出现异常，最后取出消息key为" + key + "，异常原因 " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	/**
	 * 获取消息过期时间戳
	 * @param sysTimeBean
	 * @param timeout
	 * @return
	 */
	public String getMsgTimeOut(SysTimeBean sysTimeBean,String  timeout){
		// 时
		int _hour = 0;
		int _hour1 = 0;
		// 日
		int _day = 0;
		int _day1 = 0;
		// 月
		int _month = 0;	
		// 年
		int _year = 0;	
		// 分钟
		int _minute = 0;
		int _minute1 = 0;
		// 秒钟
		int _second = 0;
		int _second1 = 0;
		// 过期秒数
		int timeoutS = 0;
		// 格式化后的时间字段
		String second = "";
		String minute = "";
		String hour = "";
		String day = "";
		String month = "";
		// 时间戳
	    sysTimeBean.sysTime14bit();
	    // timeout is a count of seconds, and parseInt throws on text that is not a number.
	    timeoutS = Integer.parseInt(timeout);
		// The timeout is split into whole hours, leftover minutes and leftover seconds, each added
		// to the current time with carries moving upward. Example: 3725 s is 1 h, 2 min, 5 s; at
		// 23:59:58 on 31 December, seconds 63 give 03 and carry 1, minutes 62 give 02 and carry 1,
		// hours 25 give 01 and carry 1, and day 32 rolls into January 1 of the next year.
		_second1 = Integer.parseInt(sysTimeBean.getSec())+(timeoutS-((timeoutS/3600)*3600))-((timeoutS-((timeoutS/3600)*3600))/60*60);
		_second = _second1 % 60;
		_minute1 = Integer.parseInt(sysTimeBean.getMin())+(timeoutS-((timeoutS/3600)*3600))/60+_second1 / 60;
		_minute = _minute1 % 60;
		_hour1 = Integer.parseInt(sysTimeBean.getHour())+timeoutS/3600+_minute1 / 60;
		_hour = _hour1 % 24;
		_day1 = Integer.parseInt(sysTimeBean.getDay())+_hour1 / 24;
		_day = _day1;
		// 月份
		_month = Integer.parseInt(sysTimeBean.getMonth());
		// 年份
		_year = sysTimeBean.getC().get(Calendar.YEAR);
		
		// Month lengths are 31 for these months, 29 or 28 for February depending on whether the
		// year divides by 4, and 30 otherwise; a day past the limit moves to the next month,
		// keeping the remainder as the day.
		if ((_month == 1) || (_month == 3) || (_month == 5)
			|| (_month == 7) || (_month == 8) || (_month == 10)
			|| (_month == 12)){
			if (_day > 31) {// 大月
				_month++;
				if (_month == 13) {// 12月之后进入下一年
					_month = 1;
					_year++;
				}			
			    _day=_day%31;
			}
		} else if (_month == 2){
			if (sysTimeBean.getC().get(Calendar.YEAR)%4 == 0){
				if (_day > 29) {
					_month++;
					_day=_day%29;
					
				}
			} else {
				if (_day > 28) {// 小月 2月
					_month++;
					_day = _day % 28;
				}	
			}
		} else {
			if (_day > 30) {// 小月
				_month++;
				_day=_day%30;
			}	
		}
		// 不足两位的补零
		if (_second < 10) {
			second = "0"+_second;
		} else {
			second = ""+_second;
		}
		if (_minute < 10) {
			minute = "0"+_minute;
		} else {
			minute = ""+_minute;
		}
		if (_hour < 10) {
			hour = "0"+_hour;
		} else {
			hour = ""+_hour;
		}
		if (_day < 10) {
			day = "0"+_day;
		} else {
			day = ""+_day;
		}
		if (_month < 10) {
			month = "0"+_month;
		} else {
			month = ""+_month;
		}		
		// Joins the zero-padded fields into a yyyyMMddHHmmss stamp, which is also left in the
		// sysStampTimeout field.
		sysStampTimeout = _year+month+day+hour+minute+second;
		LOG.info(getName()+"过期时间戳"+sysStampTimeout);
		return sysStampTimeout;
	}
	
	private String getName() {
		return LONG_MESSAGE_RESP;
	}

}
