/*
 * Loops until setFlag(false), listing keys in long_report_q and handling each segment status
 * report. It finds the LongStatusReportBean stored under the report's msgId in submit_resp_msg_id,
 * decrements its outstanding count, keeps a deep clone of the first report and records any
 * non-DELIVRD stat. When the count reaches zero it queues the stored report on status_report_q
 * under the long message's msgId. Afterwards the bean's entry and the segment report are both
 * removed. getMsgTimeOut is a separate helper that adds a timeout in seconds to the current time
 * and returns a 14-digit stamp.
 */
package com.neusoft.ssmm.main.longShortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.main.util.ITimerConfig;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.message.pdu.SSMMStatusReport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 此线程专门用于处理长MT状态报告：从long_report_q缓存中取出各分段的状态报告，<br/>
 * 全部到达后将整合好的状态报告放入status_report_q，供ssmm其他模块进行处理。
 */
public class LongStatusResportRunnable implements Runnable {
	private IMapManager mapManager = null;
	private IMapManager magManager_state_report = null;
	private static final Logger LOG = LoggerFactory.getLogger(LongStatusResportRunnable.class);
	private boolean report_flag = true;
	/**
	 * volatile lets another thread stop the loop through setFlag. The flag is checked only at the
	 * top of each pass over the keys.
	 */
	private volatile boolean flag = true;
	private ITimerConfig timerConfig = null;
	private static final String LONG_MESSAGE_REPORT = "[长MT状态报告接收线程]";
	private StringBuffer stringBuffer = null;
	private String sysStampTimeout = null;
	public LongStatusResportRunnable(IMapManager mapManager) {
		this.mapManager = mapManager;
		timerConfig = (ITimerConfig) SpringBootStrap.getInstance().getBean(
				"Timeout");
	}

	public void run() {
		while (flag) {
			try {
				String[] keyList = mapManager.getAllKeys("long_report_q");
				if (keyList != null && keyList.length >= 1) {
					for (int i = 0; i < keyList.length; i++) {
						dealLongStatusReport(keyList[i]);

						// The per-key 1 ms pause applies only when the configured ssmmOsSort is
						// "0"; otherwise keys are processed back to back.
						if ("0".equals(LoadConfigFile.getInstance()
								.getSsmmOsSort())) {
							Thread.sleep(1);
						}
					}
				} else {
					Thread.sleep(1);
				}
			} catch (Exception e) {
				LOG.info("长MT状态报告处理线程异常，异常原因" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 具体处理长MT状态报告
	 * 
	 * @param key
	 *            从缓存中获取的键值
	 * @return 处理成功返回true
	 */
	private boolean dealLongStatusReport(String key) {
		try {
			stringBuffer = new StringBuffer();
			SSMMStatusReport ssmmStatusReport = null ;
			String msgId = null;
			String stat = null;
			// 取出状态报告后的实体对象
			ssmmStatusReport = (SSMMStatusReport) mapManager
					.getFromCacheNoWait("long_report_q", key);
			// If the key disappeared after getAllKeys, the report is null and this throws. The
			// catch below logs the failure and returns false.
			msgId = String.valueOf(ssmmStatusReport.getMsgId());
			stat = ssmmStatusReport.getStat();
			magManager_state_report = (IMapManager) SpringBootStrap
					.getInstance().getBean("cacheManager");
			// 检查长MT消息是否已从缓存中清除
			if (magManager_state_report.getFromCacheNoWait(
					"submit_resp_msg_id", msgId) == null) {
				// A report whose long message is no longer in submit_resp_msg_id is discarded from
				// long_report_q.
				LOG.info(getName() + "匹配状态报告不成功" + "[magId]" + msgId);
				mapManager.removeFromCacheNoWait("long_report_q", key);
				return false;
			}
			// 获取此短信序列剩余未到达的个数
			LongStatusReportBean longStatusReportBean = (LongStatusReportBean) magManager_state_report
					.getFromCacheNoWait("submit_resp_msg_id", msgId);
			// 用于判断所有的序列状态报告是否到齐
			int pkTotal = longStatusReportBean.getPkTotal() - 1;
			// For example, a stored count of 1 becomes 0 here and triggers forwarding below.
			LOG.info("状态报告pktotal---->" + pkTotal);
			longStatusReportBean.setPkTotal(pkTotal);
			// Only a report that finds no stored report is cloned. The clone stays valid after
			// this segment's long_report_q entry is removed at the end.
			if (longStatusReportBean.getSsmmStatusReport() == null) {
				LOG.info(getName() + "增加状态报告其他内容"); // 说明此状态报告是第一条到达的
				// 深度克隆 第一次到达的 状态报告，保存其短消息文本等其他内容

				longStatusReportBean.setSsmmStatusReport((SSMMStatusReport) deepclone(ssmmStatusReport));
			}
			// 记录非DELIVRD的状态报告stat
			if (!stat.equalsIgnoreCase("DELIVRD")) {
				longStatusReportBean.setStat(stat);
			}
			// 此长MT是否出现过失败的状态报告，按其记录的stat判断
			report_flag = longStatusReportBean.getStat().equalsIgnoreCase("DELIVRD");
			// 若全部到齐，将第一条到达的状态报告的克隆整合后转发给SP，使用长消息的msgid
			if (pkTotal == 0) {
				// The forwarded object is the first report's clone with its msgId replaced by the
				// long message's msgId.
				ssmmStatusReport = longStatusReportBean.getSsmmStatusReport();
				ssmmStatusReport.setMsgId(longStatusReportBean.getMsgId());
				// 出现过失败的状态报告时，使用记录的stat
				if (!report_flag) {
					stat = longStatusReportBean.getStat();
					ssmmStatusReport.setStat(stat);
				}
				stringBuffer.append(getName()).append("向SP发送长MT状态报告")
						.append("[MSGID]").append(ssmmStatusReport.getMsgId())
						.append("[STAT]").append(ssmmStatusReport.getStat());
				LOG.info(stringBuffer.toString());
				mapManager.put2CacheNoWait("status_report_q",
						String.valueOf(longStatusReportBean.getMsgId()),
						ssmmStatusReport);
			}
			// 删除此长MT消息的初始消息msgid
			magManager_state_report.removeFromCacheNoWait(
					"submit_resp_msg_id", msgId);
			// 将此序列代表的状态报告从初始缓存中删除
			mapManager.removeFromCacheNoWait("long_report_q", key);
			return true;
		} catch (Exception e) {
			LOG.info("整合长MT状态报告失败，最后取出消息key为" + key + "，异常原因" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 得到过期时间的时间形式
	 * 
	 * @param sysTimeBean
	 *            现在的系统时间
	 * @param timeout
	 *            过期时间段 格式为秒
	 * @return 14bit 时戳格式（yyyyMMddHHmmss）
	 */
	public String getMsgTimeOut(SysTimeBean sysTimeBean, String timeout) {
		int _hour = 0;
		int _hour1 = 0;
		int _day = 0;
		int _day1 = 0;
		int _month = 0;
		int _year = 0;
		int _minute = 0;
		int _minute1 = 0;
		int _second = 0;
		int _second1 = 0;
		int timeoutS = 0;
		String second = "";
		String minute = "";
		String hour = "";
		String day = "";
		String month = "";
		sysTimeBean.sysTime14bit();
		// A non-numeric timeout throws NumberFormatException to the caller.
		timeoutS = Integer.parseInt(timeout);
		_second1 = Integer.parseInt(sysTimeBean.getSec())
				+ (timeoutS - timeoutS / 3600 * 3600)
				- (timeoutS - timeoutS / 3600 * 3600) / 60 * 60;
		_second = _second1 % 60;
		_minute1 = Integer.parseInt(sysTimeBean.getMin())
				+ (timeoutS - timeoutS / 3600 * 3600) / 60 + _second1 / 60;
		_minute = _minute1 % 60;
		_hour1 = Integer.parseInt(sysTimeBean.getHour()) + timeoutS / 3600
				+ _minute1 / 60;
		_hour = _hour1 % 24;
		// Day overflow from the hour carry is fixed up at most once below, moving into the next
		// month.
		_day1 = Integer.parseInt(sysTimeBean.getDay()) + _hour1 / 24;
		_day = _day1;
		_month = Integer.parseInt(sysTimeBean.getMonth());
		_year = sysTimeBean.getC().get(Calendar.YEAR);
		// In 31-day months day 32 becomes day 1 of the next month, and December rolls into January
		// of the following year.
		if (_month == 1 || _month == 3 || _month == 5 || _month == 7
				|| _month == 8 || _month == 10 || _month == 12) {
			if (_day > 31) {
				_month++;
				if (_month == 13) {
					_month = 1;
					_year++;// 如果过期时间正好在当年12月31日，而且又过了一天，就需要加1年
				}
				_day = _day % 31;
			}
		} else if (_month == 2) {
			// February gets 29 days when the Calendar year is divisible by 4, and 28 otherwise.
			if (sysTimeBean.getC().get(Calendar.YEAR) % 4 == 0) {
				if (_day > 29) {
					_month++;
					_day = _day % 29;
				}
			} else {
				if (_day > 28) {
					_month++;
					_day = _day % 28;
				}
			}
		} else {
			if (_day > 30) {
				_month++;
				_day = _day % 30;
			}
		}
		// 给相应的时分秒月日添加零，防止时间戳出错
		if (_second < 10)
			second = "0" + _second;
		else
			second = "" + _second;
		if (_minute < 10)
			minute = "0" + _minute;
		else
			minute = "" + _minute;
		if (_hour < 10)
			hour = "0" + _hour;
		else
			hour = "" + _hour;
		if (_day < 10)
			day = "0" + _day;
		else
			day = "" + _day;
		if (_month < 10)
			month = "0" + _month;
		else
			month = "" + _month;
		// 得到时间戳
		sysStampTimeout = _year + month + day + hour + minute + second;
		LOG.info(getName() + "过期时间戳" + sysStampTimeout);
		return sysStampTimeout;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	/**
	 * Copies by serializing to a byte array and deserializing. The object graph must be
	 * Serializable.
	 */
	private Object deepclone(Object object) throws IOException,
			ClassNotFoundException {
		// 将对象写入流
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectoutputStream = new ObjectOutputStream(
				byteArrayOutputStream);
		objectoutputStream.writeObject(object);

		// 将对象从流中取出
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				byteArrayOutputStream.toByteArray());
		ObjectInputStream objectInputStream = new ObjectInputStream(
				byteArrayInputStream);
		return objectInputStream.readObject();
	}

	private String getName() {
		return LONG_MESSAGE_REPORT;
	}
}
