/*
 * A worker loop reassembles long mobile-originated messages from their fragments. run() repeatedly
 * reads every key in long_deliver_q and hands each fragment to dealLongSSMMDeliver, which parses
 * the fragment's header bytes and builds a sender-and-reference key. It stores the decoded text in
 * a LongSSMMDeliverBean under that key in deliver_msgContentHeader. When every slot is filled, it
 * puts one deliver carrying the joined text on deliver_q and removes both the fragment and the
 * assembly entry. The loop runs until setFlag(false) is called.
 */
package com.neusoft.ssmm.main.longShortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.client.IdGenerator;
import com.neusoft.ssmm.client.Toolkits;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.main.util.ITimerConfig;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.message.pdu.SSMMDeliver;
import com.neusoft.ssmm.message.util.ByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述:长MO接收线程。从长短信队列中取出各条分片，按长信标识拼接，
 * 当已经组全一条长信以后，将其放入deliver_q队列
 *
 */
public class LongSSMMDeliverRunnable implements Runnable {

	/**
	 * Holds long_deliver_q with the raw fragments and deliver_q with the finished messages, each
	 * addressed by map name.
	 */
	private IMapManager mapManager = null;
	/**
	 * Looked up again from the Spring bean cacheManager for every fragment.
	 */
	private IMapManager mapManager_msgheader = null;
	private static final Logger LOG = LoggerFactory
			.getLogger(LongSSMMDeliverRunnable.class);
	/**
	 * Volatile so that setFlag(false) from another thread is seen by run(), which then exits after
	 * finishing its current pass.
	 */
	private volatile boolean flag = true;
	private ITimerConfig timerConfig = null;

	private static final String LONG_MESSAGE_DELIVER = "[长MO接收线程]";
	private StringBuffer stringBuffer = null;
	/**
	 * Overwritten on every call to getMsgTimeOut.
	 */
	private String sysStampTimeout = null;

	public LongSSMMDeliverRunnable(IMapManager mapManager) {
		this.mapManager = mapManager;
		this.timerConfig = (ITimerConfig) SpringBootStrap.getInstance().getBean("Timeout");
	}

	@Override
	public void run() {
		// Each pass works on a snapshot of the keys, so fragments added during a pass wait for the
		// next one; an exception is logged and the loop carries on.
		while (flag) {
			try {
				String[] keyList = mapManager.getAllKeys("long_deliver_q");
				if (keyList != null && keyList.length >= 1) {
					for (int i = 0; i < keyList.length; i++) {
						dealLongSSMMDeliver(keyList[i]);
						Thread.sleep(1);
					}
				} else {
					Thread.sleep(1);
				}
			} catch (Exception e) {
				LOG.info("长MO消息线程异常 " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes one fragment from long_deliver_q and stores its text under its sender and long-message
	 * reference in deliver_msgContentHeader. Once every slot is filled, it puts the joined message on
	 * deliver_q. Returns false when the fragment is dropped.
	 */
	private boolean dealLongSSMMDeliver(String key) {
		try {
			stringBuffer = new StringBuffer();
			SSMMDeliver ssmmDeliver = null;
			// 存放消息内容的数组
			String[] msg_content = null;

			byte[] content = null;
			String longMsgKey = null;// 长信标识
			int pkTotal = 0;// 超长短信总数
			int pkNumber = 0;// 当前是第几条超长短信

			mapManager_msgheader = (IMapManager) SpringBootStrap
					.getInstance().getBean("cacheManager");
			ssmmDeliver = (SSMMDeliver) mapManager.getFromCacheNoWait(
					"long_deliver_q", key);

			byte[] m_content = ssmmDeliver.getMsgContent().getBuffer();
			// If the first byte is 5, the reference is in byte 3, the total in 4, the sequence in
			// 5, and the text starts at byte 6. If it is 6, the reference is in bytes 3 and 4, the
			// total in 5, the sequence in 6, and the text starts at byte 7. The key is the sender
			// and the reference, e.g. 10 and 5 from 13900001111 give "13900001111-10-5".
			if (getBytesAsInt(m_content[0]) == 5) {
				// 8位表示短信标识
				longMsgKey = ssmmDeliver.getSrcTerminalId() + "-" + String.valueOf(getBytesAsInt(m_content[3]));
				pkTotal = getBytesAsInt(m_content[4]);
				pkNumber = getBytesAsInt(m_content[5]);
			} else if (getBytesAsInt(m_content[0]) == 6) {
				// 16位表示短信标识
				longMsgKey = ssmmDeliver.getSrcTerminalId() + "-" + String.valueOf(getBytesAsInt(m_content[3]))
						+ "-" + String.valueOf(getBytesAsInt(m_content[4]));
				pkTotal = getBytesAsInt(m_content[5]);
				pkNumber = getBytesAsInt(m_content[6]);
			}
			// A first byte other than 5 or 6 leaves both counts at 0, so such fragments are
			// dropped here, as is, for example, sequence 4 of a total of 3.
			if (pkTotal < 1 || pkNumber < 1 || pkNumber > pkTotal) {
				// 分片总数或序号无效，丢弃该分片
				mapManager.removeFromCacheNoWait("long_deliver_q", key);
				LOG.info(getName() + "长MO分片序号无效，消息key为" + key);
				return false;
			}
			msg_content = new String[pkTotal];

			if (mapManager_msgheader.getFromCacheNoWait(
					"deliver_msgContentHeader", longMsgKey) == null) {
				// 新上来的消息拼接第一次出现,新建一条拼接信息 以及一个一定长度的消息内容数组

				for (int i = 0; i < pkTotal; i++) {
					msg_content[i] = new String();
				}

				if (pkNumber <= pkTotal) {
					if (getBytesAsInt(m_content[0]) == 5) {
						// Strips the header: in the 5 form the text starts at index 6, so a
						// 146-byte content leaves 140 bytes of text.
						content = new byte[m_content.length - 6];
						for (int i = 0; i < m_content.length - 6; i++) {
							content[i] = m_content[i + 6];
						}
					} else if (getBytesAsInt(m_content[0]) == 6) {
						content = new byte[m_content.length - 7];
						for (int i = 0; i < m_content.length - 7; i++) {
							content[i] = m_content[i + 7];
						}
					}

					// The slot is the sequence number minus one, so sequence 2 of 3 fills index 1;
					// the other slots stay empty and count as missing.
					msg_content[pkNumber - 1] = new String(content, "UTF-16BE");

					LongSSMMDeliverBean longSSMMDeliverBean = new LongSSMMDeliverBean(
							msg_content);
					// sysTime14bit 时间格式为14位

					this.sysStampTimeout = this.getMsgTimeOut(
							new SysTimeBean(),
							LoadConfigFile.getInstance()
									.getLong_deliver_expire_timeout());// 生成拼接消息超时时间
					longSSMMDeliverBean.setMsgTimeout(this.sysStampTimeout);

					// A serialized copy of the first fragment to arrive is kept, and its source
					// and destination are what the completion log shows.
					longSSMMDeliverBean.setSsmmDeliver((SSMMDeliver) deepclone(ssmmDeliver));
					longSSMMDeliverBean.setUpdateTime(System.currentTimeMillis());

					mapManager_msgheader.put2CacheNoWait(
									"deliver_msgContentHeader", longMsgKey,
									longSSMMDeliverBean);

					// 只有一片的长信保留在队列中，下一轮按已有拼接信息处理即拼接完成
					if (pkTotal > 1) {
						mapManager.removeFromCacheNoWait("long_deliver_q", key);
					}
					return true;
				} else {
					return false;
				}
			} else {

				// Later fragments reuse the cached slot array, whose length must equal the total
				// this fragment claims.
				msg_content = ((LongSSMMDeliverBean) mapManager_msgheader
						.getFromCacheNoWait("deliver_msgContentHeader",
								longMsgKey)).getMsg_content();
				if (msg_content == null || msg_content.length != pkTotal) {
					// 分片总数与已缓存的长信不一致，丢弃该分片
					mapManager.removeFromCacheNoWait("long_deliver_q", key);
					LOG.info(getName() + "长MO分片总数不一致，消息key为" + key);
					return false;
				}
				content = new byte[m_content.length - 6];
				if (getBytesAsInt(m_content[0]) == 5) {
					content = new byte[m_content.length - 6];
					for (int i = 0; i < m_content.length - 6; i++) {
						content[i] = m_content[i + 6];
					}
				} else if (getBytesAsInt(m_content[0]) == 6) {
					content = new byte[m_content.length - 7];
					for (int i = 0; i < m_content.length - 7; i++) {
						content[i] = m_content[i + 7];
					}
				}

				// A repeated sequence number overwrites the earlier text in that slot.
				msg_content[pkNumber - 1] = new String(content, "UTF-16BE");

				((LongSSMMDeliverBean) mapManager_msgheader
						.getFromCacheNoWait("deliver_msgContentHeader",
								longMsgKey)).setMsg_content(msg_content);

				// 尚有分片未到达时，只移除当前分片
				for (int j = 0; j < pkTotal; j++) {
					// Any empty slot means the message is incomplete; a fragment whose text
					// decodes to an empty string also counts as missing.
					if (msg_content[j].length() == 0) {
						mapManager.removeFromCacheNoWait("long_deliver_q", key);
						return true;
					}
				}
				String _msgContent = "";
				// Slots are joined in sequence order, not arrival order.
				for (int k = 0; k < pkTotal; k++) {
					_msgContent = _msgContent.concat(msg_content[k]);
				}

				SSMMDeliver ssmmDeliverd = ((LongSSMMDeliverBean) mapManager_msgheader
						.getFromCacheNoWait("deliver_msgContentHeader",
								longMsgKey)).getSsmmDeliver();

				stringBuffer.append(getName()).append("接收长MO消息")
						.append("[源号码]").append(ssmmDeliverd.getSrcTerminalId())
						.append("[目的号码]").append(ssmmDeliverd.getDestId())
						.append("[消息内容]").append(_msgContent);
				LOG.info(stringBuffer.toString());

				// 把字符串转换为UTF-16BE编码的字节数组
				byte[] message_content = _msgContent.getBytes("UTF-16BE");

				// The joined text is re-encoded without header bytes and set on the fragment that
				// completed the message, so the deliver put on deliver_q keeps that fragment's
				// other fields.
				ByteBuffer byteBuffer = new ByteBuffer(message_content);
				// 设置短消息内容
				ssmmDeliver.setMsgContent(byteBuffer);
				ssmmDeliver.setUpdateTime(Toolkits.getCurrentTimestamp());
				mapManager.put2CacheNoWait("deliver_q", IdGenerator.next(),
						ssmmDeliver);

				mapManager.removeFromCacheNoWait("long_deliver_q", key);
				// Removing the assembly entry lets a later message with the same sender and
				// reference start a fresh array.
				mapManager.removeFromCacheNoWait("deliver_msgContentHeader",
						longMsgKey);
				return true;
			}
		} catch (Exception e) {
			// 捕获异常后，将该消息从long_deliver_q删除
			mapManager.removeFromCacheNoWait("long_deliver_q", key);
			// The fragment is removed before logging so that a failing fragment, such as one whose
			// content is shorter than its header, is not retried on every pass.
			LOG.info("整合长MO消息失败，最后取出消息key为" + key + " ,异常原因 "
					+ e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	// ----------------byte数据转为int
	private static final int getBytesAsInt(byte i_byte) {
		// Masking gives 0..255, so (byte)0xC8 reads as 200 rather than -56.
		return i_byte & 0xFF;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Returns now plus timeout seconds as yyyyMMddHHmmss and also stores it in sysStampTimeout.
	 * For example, at 23:59:50 on 31 December with timeout "90": seconds 50+30=80 give 20 with a
	 * carry of 1, minutes 59+1+1=61 give 01, hours 23+0+1=24 give 00, and day 32 rolls over to 1
	 * January of the next year.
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
		int timeoutS = 0;// 超时时间(秒)

		String second = "";
		String minute = "";
		String hour = "";
		String day = "";
		String month = "";

		sysTimeBean.sysTime14bit();
		timeoutS = Integer.parseInt(timeout);
		// (timeoutS - (timeoutS/3600)*3600) is timeoutS % 3600, and subtracting its whole minutes
		// leaves timeoutS % 60; each field then carries its overflow into the next.
		_second1 = Integer.parseInt(sysTimeBean.getSec())
				+ (timeoutS - (timeoutS / 3600) * 3600)
				- ((timeoutS - (timeoutS / 3600) * 3600) / 60) * 60;
		_second = _second1 % 60;

		_minute1 = Integer.parseInt(sysTimeBean.getMin())
				+ (timeoutS - (timeoutS / 3600) * 3600) / 60 + _second1 / 60;
		_minute = _minute1 % 60;

		_hour1 = Integer.parseInt(sysTimeBean.getHour()) + timeoutS / 3600
				+ _minute1 / 60;
		_hour = _hour1 % 24;

		_day1 = Integer.parseInt(sysTimeBean.getDay()) + _hour1 / 24;
		_day = _day1;

		_month = Integer.parseInt(sysTimeBean.getMonth());
		_year = sysTimeBean.getC().get(Calendar.YEAR);

		// The month advances at most once, with day % month length as the new day. December wraps
		// to January of the next year, and February counts as 29 days whenever the year is
		// divisible by 4.
		if (_month == 1 || _month == 3 || _month == 5 || _month == 7
				|| _month == 8 || _month == 10 || _month == 12) {
			if (_day > 31) {
				_month++;
				if (_month == 13) {
					_month = 1;
					_year++;
				}
				_day = _day % 31;
			}
		} else if (_month == 2) {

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

		// 格式-秒
		if (_second < 10) {
			second = "0" + _second;
		} else
			second = "" + _second;

		// 格式-分
		if (_minute < 10) {
			minute = "0" + _minute;
		} else
			minute = "" + _minute;

		// 格式-时
		if (_hour < 10) {
			hour = "0" + _hour;
		} else
			hour = "" + _hour;

		// 格式-日
		if (_day < 10) {
			day = "0" + _day;
		} else
			day = "" + _day;

		// 格式-月
		if (_month < 10) {
			month = "0" + _month;
		} else
			month = "" + _month;

		// The year is not zero-padded, while the other fields are padded to two digits.
		sysStampTimeout = _year + month + day + hour + minute + second;

		LOG.info(getName() + "过期时间戳" + sysStampTimeout);

		return sysStampTimeout;

	}

	/**
	 * 深度克隆
	 * 
	 * @param object
	 *            原始对象
	 * @return 克隆对象副本
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private Object deepclone(Object object) throws IOException,
			ClassNotFoundException {

		// 将对象写入流中
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Every object reachable from the argument must be Serializable, or writeObject throws
		// NotSerializableException.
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
		return LONG_MESSAGE_DELIVER;
	}

}
