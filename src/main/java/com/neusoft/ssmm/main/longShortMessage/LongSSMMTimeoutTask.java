/*
 * Sweeps the cache for long messages whose timeout has passed and forwards what it has for them.
 * First it scans deliver_msgContentHeader: for each expired LongSSMMDeliverBean it joins the
 * collected segment texts into a deep clone of the stored SSMMDeliver, queues it on deliver_q
 * under a fresh id and removes the header entry. Then it scans submit_resp_msg_id: for each
 * expired LongStatusReportBean it builds an EXPIRED status report, deletes the per-segment index
 * and report entries, queues the report on status_report_q and removes the entry. Any exception
 * ends the current sweep, and the remaining keys wait for the next run.
 */
package com.neusoft.ssmm.main.longShortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.client.IdGenerator;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.message.pdu.SSMMDeliver;
import com.neusoft.ssmm.message.pdu.SSMMStatusReport;
import com.neusoft.ssmm.message.util.ByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongSSMMTimeoutTask extends TimerTask {
	private IMapManager mapManager = null;
	private IMapManager mapManager_seq = null;
	private IMapManager mapManager_msgheader = null;
	private IMapManager magManager_state_report = null;
	private static final Logger LOG = LoggerFactory
			.getLogger(LongSSMMTimeoutTask.class);
	private String[] keyList = null;
	private static final String LONG_MESSAGE_TIMEOUT = "[长消息过期线程]";
	private StringBuffer stringBuffer = null;

	public void run() {
		// The time is read once per run, so every entry in both scans is judged against the same
		// 14-digit stamp.
		String sys = new SysTimeBean().sysTime14bit();
		try {
			// Each of the four lookups asks for the same bean name, cacheManager, and they are
			// repeated on every run.
			mapManager = (IMapManager) SpringBootStrap.getInstance().getBean(
					"cacheManager");
			mapManager_seq = (IMapManager) SpringBootStrap.getInstance()
					.getBean("cacheManager");
			mapManager_msgheader = (IMapManager) SpringBootStrap.getInstance()
					.getBean("cacheManager");
			magManager_state_report = (IMapManager) SpringBootStrap
					.getInstance().getBean("cacheManager");
			Thread.sleep(10);
			//对长MO的msgheader对象进行扫描，过期后将已收到的内容组成短消息扔下去
			keyList = mapManager.getAllKeys("deliver_msgContentHeader");
			if (keyList != null && keyList.length >= 1) {
				for (int i = 0; i < keyList.length; i++) {
					LongSSMMDeliverBean longSSMMDeliverBean = (LongSSMMDeliverBean) mapManager_msgheader
							.getFromCacheNoWait(
									"deliver_msgContentHeader", keyList[i]);
					if(longSSMMDeliverBean==null){
						continue;
					}
					// The stamps are compared as strings, which follows time order only because
					// both have the same fixed width. An entry whose timeout equals sys counts as
					// expired because the test is >= 0.
					if (sys
							.compareToIgnoreCase(longSSMMDeliverBean
									.getMsgTimeout()) >= 0) {
						stringBuffer = new StringBuffer();
						String _msgContent = "";
						// Segments are joined in array order, and zero-length slots are skipped. A
						// message with slots ["ab", "", "cd"] is therefore sent as "abcd", with
						// the gap closed up.
						for (int k = 0; k < longSSMMDeliverBean.getMsg_content().length; k++) {
							if (longSSMMDeliverBean.getMsg_content()[k]
									.length() != 0)
								_msgContent = _msgContent
										.concat(longSSMMDeliverBean
												.getMsg_content()[k]);
						}
						// UTF-16BE turns each char into two bytes, so 70 joined chars become 140
						// bytes of content.
						byte[] message_content = _msgContent
								.getBytes("UTF-16BE");
						ByteBuffer byteBuffer = new ByteBuffer(message_content);
						// The clone is filled in instead of the cached SSMMDeliver, so the object
						// still in the cache is never modified.
						SSMMDeliver ssmmDeliver = (SSMMDeliver) deepclone(longSSMMDeliverBean
								.getSsmmDeliver());
						ssmmDeliver.setMsgContent(byteBuffer);
						stringBuffer.append(this.getName()).append("长MO过期")
								.append("[Sequence_id]")
								.append(ssmmDeliver.getHeader().getPk_seq())
								.append("向SP发送").append("[整合MO消息内容]")
								.append(_msgContent);
						LOG.info(stringBuffer.toString());
						ssmmDeliver.setUpdateTime(System.currentTimeMillis());// 记录更新时间
						// The message is queued before the header entry is removed. If the put
						// throws, the entry stays and the next run retries it.
						mapManager.put2CacheNoWait("deliver_q",
								IdGenerator.next(),
								ssmmDeliver);
						mapManager.removeFromCacheNoWait(
								"deliver_msgContentHeader", keyList[i]);
					}
					// There is a 1 ms pause between entries; 10 ms is used when the region has no
					// keys.
					Thread.sleep(1);
				}
			} else {
				Thread.sleep(10);
			}
			//扫描已过期的长消息的状态报告
			keyList = mapManager.getAllKeys("submit_resp_msg_id");
			if (keyList != null && keyList.length >= 1) {
				for (int i = 0; i < keyList.length; i++) {
					LongStatusReportBean longStatusReportBean = (LongStatusReportBean) mapManager_msgheader
							.getFromCacheNoWait(
									"submit_resp_msg_id", keyList[i]);
					if(longStatusReportBean==null){
						LOG.info("过期线程中，状态报告对象为空");
						continue;
					}
					LOG.info(this.getName() + "系统时间11--->" + sys);
					LOG.info(this.getName() + "过期时间11--->"
							+ longStatusReportBean.getMsgTimeout());
					if (sys
							.compareToIgnoreCase(longStatusReportBean
									.getMsgTimeout()) >= 0) {
						stringBuffer = new StringBuffer();
						SSMMStatusReport ssmmStatusReport = null;
						// If no segment report has arrived, a bare report carrying only msgId and
						// EXPIRED is built. Otherwise the first report's clone is reused, so its
						// other fields reach the SP.
						if (longStatusReportBean.getSsmmStatusReport() == null) {
							ssmmStatusReport = new SSMMStatusReport();
							ssmmStatusReport.setMsgId(longStatusReportBean
									.getMsgId());
							ssmmStatusReport.setStat("EXPIRED");
							stringBuffer.append(getName()).append("长MT状态报告过期")
									.append("[MSG_ID]").append("[").append("]")
									.append("向SP发送").append("[消息状态stat]")
									.append(ssmmStatusReport.getStat())
									.append("[当前系统时间]").append(sys)
									.append("[过期时间]")
									.append(longStatusReportBean.getMsgTimeout());
							LOG.info(stringBuffer.toString());
							// 如果开始过期，将初始状态报告以及所有的状态报告记录reportid全部删除
							for (String key : longStatusReportBean
									.getKeyStatusList()) {
								LOG.info(this.getName() + "状态报告索引全部删除,其大小为"
										+ longStatusReportBean.getKeyStatusList()
												.size());
								mapManager.removeFromCacheNoWait(
										"submit_resp_msg_id", key);
								// 一并删除此状态报告索引下所有状态报告内容
								mapManager.removeFromCacheNoWait(
										"long_report_q", key);
							}
						} else {
							ssmmStatusReport = (SSMMStatusReport) deepclone(longStatusReportBean
									.getSsmmStatusReport());// 深度克隆长状态报告
							ssmmStatusReport.setMsgId(longStatusReportBean
									.getMsgId());
							ssmmStatusReport.setStat("EXPIRED");
							stringBuffer.append(getName()).append("长MT状态报告过期")
									.append("[MSG_ID]")
									.append(ssmmStatusReport.getMsgId())
									.append("向SP发送").append("[消息状态stat]")
									.append(ssmmStatusReport.getStat())
									.append("[当前系统时间]").append(sys)
									.append("[过期时间]")
									.append(longStatusReportBean.getMsgTimeout());
							LOG.info(stringBuffer.toString());
							// 如果开始过期，将初始状态报告以及所有的状态报告记录reportid全部删除
							for (String key : longStatusReportBean
									.getKeyStatusList()) {
								LOG.info(this.getName() + "状态报告索引全部删除,其大小为"
										+ longStatusReportBean.getKeyStatusList()
												.size());
								mapManager.removeFromCacheNoWait(
										"submit_resp_msg_id", key);
								// 一并删除此状态报告索引下所有状态报告内容
								mapManager.removeFromCacheNoWait(
										"long_report_q", key);
							}
						}
						ssmmStatusReport
								.setUpdateTime(System.currentTimeMillis());// 记录更新时间
						// The report is queued under the long message's msgId before the entry is
						// removed, so a failure leaves the entry to be retried.
						mapManager_msgheader.put2CacheNoWait(
								"status_report_q",
								String.valueOf(ssmmStatusReport.getMsgId()),
								ssmmStatusReport);
						// The long message's own entry, keyed by the scanned key, is removed last.
						mapManager.removeFromCacheNoWait("submit_resp_msg_id",
								keyList[i]);
					}
					Thread.sleep(1);
				}
			} else {
				Thread.sleep(10);
			}
			Thread.sleep(10);
		} catch (Exception e) {
			LOG.info("长短信处理模块过期处理线程异常，异常原因" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Makes an independent copy by serializing into memory and reading it back. Every object in
	 * the graph must be Serializable, otherwise the exception ends the sweep.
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
		return LONG_MESSAGE_TIMEOUT;
	}
}
