/*
 * Runs a polling loop that drains the long_submit_q cache, splitting each oversized submit into
 * numbered parts and queueing each part under a fresh id in submit_q. For each key, run calls
 * dealLongMtSubmit, which picks a part size from the message format and long-submit type and cuts
 * the content. For every part it calls getMsg_content to prepend a header carrying the shared
 * LongShortMessageStatic.short_msg_flag, the total and the part number, then getSSMMSubmit to copy
 * the original's fields into a new submit with its own sequence id. One LongSSMMSubmitRespBean per
 * long message collects the parts' sequence ids and is stored in the Sequence_Id cache under each
 * of them. The loop runs until setFlag(false) is called.
 */
package com.neusoft.ssmm.main.longShortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.client.IdGenerator;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.main.util.BaseIntChangeBytes2;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.main.util.SequenceidGenerator;
import com.neusoft.ssmm.message.exception.OutOfBoundsException;
import com.neusoft.ssmm.message.pdu.CMPPHeader;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;
import com.neusoft.ssmm.message.util.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongSSMMSubmitRunnable implements Runnable{
	
	private IMapManager mapManager = null;
	/**
	 * Set on each dealLongMtSubmit call from the cacheManager bean; holds the Sequence_Id entries
	 * that map part sequence ids to their response bean.
	 */
	private IMapManager mapManager_seq = null;
	private static final Logger LOG = LoggerFactory.getLogger(LongSSMMSubmitRunnable.class);
	/**
	 * volatile so that setFlag(false) from another thread is seen by the run loop at its next
	 * pass.
	 */
	private volatile boolean flag = true;
	private static final String LONG_MESSAGE_SEND = "[长消息发送线程]";
    private StringBuffer stringBuffer = null;
    /**
     * Part size for the current message: characters in the GB branch, bytes otherwise. Both this
     * and long_content are overwritten per message by the branch taken and keep their last value
     * between calls.
     */
    private int long_part = 1;
    /**
     * Largest character count the GB branch sends without splitting.
     */
    private int long_content = 1;
    
    public LongSSMMSubmitRunnable(IMapManager mapManager){
    	this.mapManager = mapManager;
    }
	
	@Override
	public void run() {
		// Each pass re-reads every key from the cache.
		while(flag){
			//获取长消息队列所有key值
			String[] keyList = mapManager.getAllKeys("long_submit_q");
			try{											
			if((keyList != null) && (keyList.length >= 1)){
				for(int i = 0;i<keyList.length;i++){					
					dealLongMtSubmit(keyList[i]);	
					// With the ssmmOsSort setting "0", a 1 ms pause follows each key, slowing the
					// drain.
					if ("0".equals(LoadConfigFile.getInstance().getSsmmOsSort())) {
						Thread.sleep(1);
					}
					
				}				
			}else{
				// Null or empty key list: sleep 1 ms so the loop does not spin.
				Thread.sleep(1);				
			}	
		 }catch (Exception e) {
			 // Reached by an interrupted sleep or a failing config lookup, since dealLongMtSubmit
			 // catches its own exceptions; the loop then continues with a fresh key list.
			 LOG.info("长MT发送线程异常，异常原因"+e.getMessage());
			 e.printStackTrace();
		 }
		}
	}
	
	/**
	 * 处理长消息体转换为短信体
	 * @param key 缓存key值
	 * @return	boolean 处理成功返回true，出现异常返回false
	 */
	private boolean dealLongMtSubmit(String key){
		stringBuffer = new StringBuffer();
		
		String[] mContent = null;
		int pkTotal = 0;
		
		try{
		SSMMSubmit  submit = null;	
		//正常业务，原业务编码短消息内容
		submit = (SSMMSubmit)mapManager.getFromCacheNoWait("long_submit_q", key);
		
		
		//消息内容
		byte[] msgContent = submit.getMsgContent();
		//超长消息内容处理，去掉增强短信头
		byte[] msgContent_enhanced = new byte[msgContent.length - submit.getEnhanced_length()];
		
		//sequence_id缓存
		mapManager_seq = (IMapManager)SpringBootStrap.getInstance().getBean("cacheManager");
		
		// Format 15 content is decoded as GB2312 and split by characters, each part re-encoded as
		// UTF-16BE, so 67 characters become 134 bytes and 64 become 128; other formats are split
		// on raw bytes.
		if(submit.getMsgFmt() == 15){//GB编码，按字符拆分
			
			String content = null;
			// 67-character parts plus the 6-byte header from getMsg_content give 6 + 134 = 140
			// bytes; up to 70 characters is sent unsplit.
			if(submit.getLong_submit_type() == GlobalConfigConstants.LONG_LONG_SUBMIT){
				long_part = 67;
				long_content = 70;
				content = new String(msgContent, "GB2312");
			}else if(submit.getLong_submit_type() == GlobalConfigConstants.LONG_WAPPUSH_SUMIT){
				// WAP push parts carry a 12-byte header with ports, so 64 characters give 12 + 128
				// = 140 bytes.
				long_part = 64;
				long_content = 64;
				content = new String(msgContent, "GB2312");
			}else if(submit.getLong_submit_type() == GlobalConfigConstants.LONG_ENHANCED_SUMIT){
				// getMsg_content re-adds the original enhanced header to every part, so its
				// leading enhanced_length bytes are removed before decoding.
				long_part = 64;
				long_content = 64;
				//超长消息内容处理，去掉增强短信头
				System.arraycopy(msgContent, submit.getEnhanced_length(), msgContent_enhanced, 0, msgContent_enhanced.length);
				content = new String(msgContent_enhanced, "GB2312");
			}
			// Content within long_content characters produces no parts here and the method returns
			// true.
			if(content.length() > long_content){//长消息内容
				
				// Bumped once before any part is built, so every part of this message carries the
				// same value; wraps from 127 back to 0 to stay within a byte.
				if(LongShortMessageStatic.short_msg_flag == Byte.MAX_VALUE){
					LongShortMessageStatic.short_msg_flag = 0;
				}else{
					LongShortMessageStatic.short_msg_flag ++;
				}
				// Example: 150 characters with long_part 67 gives (150 - 1) / 67 + 1 = 3 parts of 67,
				// 67 and 16 characters; 134 characters give 2 full parts.
				mContent = new String[(content.length() - 1) / long_part + 1];
				pkTotal = (content.length() - 1) / long_part + 1;
				LOG.info(this.getName()+"将长消息拆分" + pkTotal + "条");
				// One bean is stored under each part's sequence id, so any part's id leads back to
				// the same total, original sequence id and long_submit_q key.
				LongSSMMSubmitRespBean longSSMMSubmitRespBean = new LongSSMMSubmitRespBean();
				longSSMMSubmitRespBean.setPkTotal((short)pkTotal);
				longSSMMSubmitRespBean.setPk_seq(submit.getHeader().getPk_seq());
				longSSMMSubmitRespBean.setKey(key);
				longSSMMSubmitRespBean.setUpdateTime(System.currentTimeMillis());
				// All parts but the last are full long_part slices; the last, built after the
				// loop, takes the remainder.
				for(int i = 0;i<(pkTotal - 1);i++){
					mContent[i] = content.substring(long_part * i, long_part * (i + 1));
					byte[] _mContent = mContent[i].getBytes("UTF-16BE");
					//msg_content头的拼装
					byte[] msg_content = getMsg_content(_mContent, pkTotal, i+1, submit.getDestPort(), submit.getSrcPort(), submit.getLong_submit_type(), submit.getEnhanced_length(), submit.getMsg_enhanced_header_content());
					// Format 8 is passed because the part bytes are now UTF-16BE.
					SSMMSubmit ssmmSubmit = getSSMMSubmit(submit, msg_content, 8, pkTotal, i+1);
					//组装日志内容
					stringBuffer = new StringBuffer();
					stringBuffer.append(this.getName()).append("发送第").append(i + 1)
					.append("条子消息,").append("[服务代码]").append(ssmmSubmit.getSrcId())
					.append("[业务代码]").append(ssmmSubmit.getServiceId()).append("[Sequence_Id]")
					.append(ssmmSubmit.getHeader().getPk_seq()).append("[信息费]").append(ssmmSubmit.getFeeCode())
					.append("消息内容").append(mContent[i]);
					LOG.info(stringBuffer.toString());					
					longSSMMSubmitRespBean.getKeyRspList().add(String.valueOf(ssmmSubmit.getHeader().getPk_seq()));
					mapManager_seq.put2CacheNoWait("Sequence_Id", String.valueOf(ssmmSubmit.getHeader().getPk_seq()), longSSMMSubmitRespBean);
					// The generated id is both the submit_q key and, parsed to long, the part's
					// msgId, so it must be numeric or the catch returns false.
					String msg_key = IdGenerator.next();	
					ssmmSubmit.setMsgId(Long.parseLong(msg_key));
					ssmmSubmit.setUpdateTime(System.currentTimeMillis());
					mapManager.put2CacheNoWait("submit_q", msg_key, ssmmSubmit);
					// The source key is removed after each enqueued part, so a failure on a later
					// part leaves earlier parts queued with the source already gone.
					mapManager.removeFromCacheNoWait("long_submit_q", key);
				}
				// Last part runs from long_part * (pkTotal - 1) to the end, e.g. characters 134 to
				// 149 of 150.
				mContent[pkTotal - 1] = content.substring(long_part * (pkTotal - 1), content.length());
				byte[] _mContent = mContent[pkTotal - 1].getBytes("UTF-16BE");
				//msg_content头的拼装
				byte[] msg_content = getMsg_content(_mContent, pkTotal, pkTotal, submit.getDestPort(), submit.getSrcPort(), submit.getLong_submit_type(), submit.getEnhanced_length(), submit.getMsg_enhanced_header_content());
				SSMMSubmit ssmmSubmit = getSSMMSubmit(submit, msg_content, 8, pkTotal, pkTotal);
				//组装日志内容
				stringBuffer = new StringBuffer();
				stringBuffer.append(this.getName()).append("发送第").append(pkTotal)
				.append("条子消息,").append("[服务代码]").append(ssmmSubmit.getSrcId())
				.append("[业务代码]").append(ssmmSubmit.getServiceId()).append("[Sequence_Id]")
				.append(ssmmSubmit.getHeader().getPk_seq()).append("[信息费]").append(ssmmSubmit.getFeeCode())
				.append("消息内容").append(mContent[pkTotal - 1]);
				LOG.info(stringBuffer.toString());
				longSSMMSubmitRespBean.getKeyRspList().add(String.valueOf(ssmmSubmit.getHeader().getPk_seq()));
				mapManager_seq.put2CacheNoWait("Sequence_Id", String.valueOf(ssmmSubmit.getHeader().getPk_seq()), longSSMMSubmitRespBean);
				String msg_key = IdGenerator.next();	
				ssmmSubmit.setMsgId(Long.parseLong(msg_key));
				ssmmSubmit.setUpdateTime(System.currentTimeMillis());
				mapManager.put2CacheNoWait("submit_q", msg_key, ssmmSubmit);
				mapManager.removeFromCacheNoWait("long_submit_q", key);
			}
			return true;
		}else{//按字节拆分
					
			// 134 bytes plus the 6-byte header, or 128 plus the 12-byte WAP push header.
			if(submit.getLong_submit_type() == GlobalConfigConstants.LONG_LONG_SUBMIT){
				long_part = 134;
			}else if(submit.getLong_submit_type() == GlobalConfigConstants.LONG_WAPPUSH_SUMIT){
				long_part = 128;
			}else if(submit.getLong_submit_type() == GlobalConfigConstants.LONG_ENHANCED_SUMIT){
				long_part = 128;
				//超长消息内容处理，去掉增强短信头
				System.arraycopy(msgContent, submit.getEnhanced_length(), msgContent_enhanced, 0, msgContent_enhanced.length);
				// From here msgContent is the stripped body, so the split below ignores the
				// enhanced header.
				msgContent = msgContent_enhanced;
			}
			// Unlike the GB branch, the flag is bumped even when the content fits in one part.
			if(LongShortMessageStatic.short_msg_flag == Byte.MAX_VALUE){
				LongShortMessageStatic.short_msg_flag = 0;
			}else{
				LongShortMessageStatic.short_msg_flag ++;
			}
			
						
			String content = null;
		
			// Example: 300 bytes with long_part 134 gives 3 parts of 134, 134 and 32 bytes; 268
			// bytes give 2 full parts.
			pkTotal = (msgContent.length - 1) / long_part + 1;
			LongSSMMSubmitRespBean longSSMMSubmitRespBean = new LongSSMMSubmitRespBean();
			longSSMMSubmitRespBean.setPkTotal((short)pkTotal);
			longSSMMSubmitRespBean.setPk_seq(submit.getHeader().getPk_seq());
			longSSMMSubmitRespBean.setKey(key);
			longSSMMSubmitRespBean.setUpdateTime(System.currentTimeMillis());
			
			// Reused and overwritten in place for every full part; the last part gets its own
			// array sized to the remainder.
			byte[] m_content = new byte[long_part];
			for(int i = 0;i<pkTotal - 1;i++){
				for(int j = 0;j<long_part;j++){
					m_content[j] = msgContent[i*long_part + j];
				}			
				//msg_content头的拼装
				byte[] msg_content = getMsg_content(m_content, pkTotal, i+1, submit.getDestPort(), submit.getSrcPort(), submit.getLong_submit_type(), submit.getEnhanced_length(), submit.getMsg_enhanced_header_content());
				// The source format is passed through; getSSMMSubmit overrides it only for format
				// 15.
				SSMMSubmit ssmmSubmit = getSSMMSubmit(submit, msg_content, submit.getMsgFmt(), pkTotal, i+1);
				//组装日志内容
				if(submit.getMsgFmt() == 0){
					content = new String(m_content, "ASCII");
				}else if(submit.getMsgFmt() == 4){
					content = new String(m_content, "UTF-8");
				}else if(submit.getMsgFmt() == 8){
					content = new String(m_content, "UTF-16BE");
				}else{
					content = new String(m_content);
				}
				stringBuffer = new StringBuffer();
				stringBuffer.append(this.getName()).append("发送第").append(i + 1)
				.append("条子消息,").append("[服务代码]").append(ssmmSubmit.getSrcId())
				.append("[业务代码]").append(ssmmSubmit.getServiceId()).append("[Sequence_Id]")
				.append(ssmmSubmit.getHeader().getPk_seq()).append("[信息费]").append(ssmmSubmit.getFeeCode())
				.append("消息内容").append(content);
				LOG.info(stringBuffer.toString());
				longSSMMSubmitRespBean.getKeyRspList().add(String.valueOf(ssmmSubmit.getHeader().getPk_seq()));
				mapManager_seq.put2CacheNoWait("Sequence_Id", String.valueOf(ssmmSubmit.getHeader().getPk_seq()), longSSMMSubmitRespBean);
				String msg_key = IdGenerator.next();	
				ssmmSubmit.setMsgId(Long.parseLong(msg_key));
				ssmmSubmit.setUpdateTime(System.currentTimeMillis());
				mapManager.put2CacheNoWait("submit_q", msg_key, ssmmSubmit);
				mapManager.removeFromCacheNoWait("long_submit_q", key);
			}
			//最后一条只含剩余字节
			m_content = new byte[msgContent.length - (pkTotal - 1) * long_part];
			// Remainder is 300 - 2 * 134 = 32 bytes in the earlier example; an empty body gives
			// pkTotal (0 - 1) / long_part + 1 = 1, since integer division truncates toward zero,
			// and so one part with no body bytes.
			for(int j = 0;j<(msgContent.length - (pkTotal - 1) * long_part);j++){
				m_content[j] = msgContent[(pkTotal - 1 )*long_part + j];
			}
			//msg_content头的拼装
			byte[] msg_content = getMsg_content(m_content, pkTotal, pkTotal, submit.getDestPort(), submit.getSrcPort(), submit.getLong_submit_type(), submit.getEnhanced_length(), submit.getMsg_enhanced_header_content());
			SSMMSubmit ssmmSubmit = getSSMMSubmit(submit, msg_content, submit.getMsgFmt(), pkTotal, pkTotal);
			//组装日志内容
			if(submit.getMsgFmt() == 0){
				content = new String(m_content, "ASCII");
			}else if(submit.getMsgFmt() == 4){
				content = new String(m_content, "UTF-8");
			}else if(submit.getMsgFmt() == 8){
				content = new String(m_content, "UTF-16BE");
			}else{
				content = new String(m_content);
			}
			stringBuffer = new StringBuffer();
			stringBuffer.append(this.getName()).append("发送第").append(pkTotal)
			.append("条子消息,").append("[服务代码]").append(ssmmSubmit.getSrcId())
			.append("[业务代码]").append(ssmmSubmit.getServiceId()).append("[Sequence_Id]")
			.append(ssmmSubmit.getHeader().getPk_seq()).append("[信息费]").append(ssmmSubmit.getFeeCode())
			.append("消息内容").append(content);
			LOG.info(stringBuffer.toString());
			longSSMMSubmitRespBean.getKeyRspList().add(String.valueOf(ssmmSubmit.getHeader().getPk_seq()));
			mapManager_seq.put2CacheNoWait("Sequence_Id", String.valueOf(ssmmSubmit.getHeader().getPk_seq()), longSSMMSubmitRespBean);
			String msg_key = IdGenerator.next();	
			ssmmSubmit.setMsgId(Long.parseLong(msg_key));
			ssmmSubmit.setUpdateTime(System.currentTimeMillis());
			mapManager.put2CacheNoWait("submit_q", msg_key, ssmmSubmit);
			mapManager.removeFromCacheNoWait("long_submit_q", key);
			return true;
		}
	   }catch (Exception e) {
		   // A null submit, an enhanced_length beyond the content or an unsupported charset ends
		   // here with the key logged and false returned; run ignores the result.
		   LOG.info("处理长MT消息时出现异常最后取出消息key为" + key + "，异常原因" + e.getMessage());
		   e.printStackTrace();
		   return false;
	   }
	}
	
	
	/**
	 * Builds header plus body for one part. The header ends with flag, total and number, each cast
	 * to byte, which keeps the low eight bits: a total of 300 is written as 44. For a type outside
	 * the three, nothing is appended.
	 */
	private synchronized byte[] getMsg_content(byte[] _mContent, int pkTotal, int pkNumber, int destPort, int srcPort, int long_submit_type, int enhanced_length, byte[] msg_enhanced_msgcontent){
		ByteBuffer buffer = new ByteBuffer();
		if(long_submit_type == GlobalConfigConstants.LONG_LONG_SUBMIT){
			// Six bytes: a leading 5 equal to the count of header bytes after it, then 0, 3, flag,
			// total and number.
			buffer.appendByte((byte)5);
			buffer.appendByte((byte)0);
			buffer.appendByte((byte)3);
			buffer.appendByte(LongShortMessageStatic.short_msg_flag);
			buffer.appendByte((byte)pkTotal);
			buffer.appendByte((byte)pkNumber);
			buffer.appendBuffer(new ByteBuffer(_mContent));
		}else if (long_submit_type == GlobalConfigConstants.LONG_WAPPUSH_SUMIT){
			// Twelve bytes: 11 for the header bytes after it, then 5, 4, two bytes each for the
			// destination and source port from BaseIntChangeBytes2.deal, then the same 0, 3, flag,
			// total, number run.
			buffer.appendByte((byte)11);
			buffer.appendByte((byte)5);
			buffer.appendByte((byte)4);
			try{
			buffer.appendByte(BaseIntChangeBytes2.deal(destPort)[0]);
			buffer.appendByte(BaseIntChangeBytes2.deal(destPort)[1]);
			buffer.appendByte(BaseIntChangeBytes2.deal(srcPort)[0]);
			buffer.appendByte(BaseIntChangeBytes2.deal(srcPort)[1]);
			}catch(OutOfBoundsException e){
				// A failed port conversion is printed and the header continues with the port bytes
				// already appended.
				e.printStackTrace();
			}
			buffer.appendByte((byte)0);
			buffer.appendByte((byte)3);
			buffer.appendByte(LongShortMessageStatic.short_msg_flag);
			buffer.appendByte((byte)pkTotal);
			buffer.appendByte((byte)pkNumber);
			buffer.appendBuffer(new ByteBuffer(_mContent));
		}else if (long_submit_type == GlobalConfigConstants.LONG_ENHANCED_SUMIT){
			// The leading byte also counts the enhanced header bytes, which sit between the part
			// fields and the body.
			buffer.appendByte((byte)(5+enhanced_length));
			buffer.appendByte((byte)0);
			buffer.appendByte((byte)3);
			buffer.appendByte(LongShortMessageStatic.short_msg_flag);
			buffer.appendByte((byte)pkTotal);
			buffer.appendByte((byte)pkNumber); 
			buffer.appendBuffer(new ByteBuffer(msg_enhanced_msgcontent));
			buffer.appendBuffer(new ByteBuffer(_mContent));
		}
		return buffer.getBuffer();
	}


	
	/**
	 * Copies the original's routing, fee and delivery fields into a new submit for one part,
	 * adding the part's total, number and built content.
	 */
	private SSMMSubmit getSSMMSubmit(SSMMSubmit submit, byte[] msg_content, int msgFmt, int pkTotal, int pkNumber){
		SSMMSubmit ssmmSubmit = new SSMMSubmit();								
		ssmmSubmit.setHeader(new CMPPHeader());
		ssmmSubmit.getHeader().setPk_len(submit.getHeader().getPk_len());
		ssmmSubmit.getHeader().setPk_cmd(submit.getHeader().getPk_cmd());
		// A fresh sequence id per part; it becomes that part's key in the Sequence_Id cache.
		ssmmSubmit.getHeader().setPk_seq(SequenceidGenerator.getInstance().next());
		ssmmSubmit.setPkTotal((short)pkTotal);
		ssmmSubmit.setPkNumber((short)pkNumber);
		ssmmSubmit.setRegisteredDelivery(submit.getRegisteredDelivery());
		ssmmSubmit.setMsgLevel(submit.getMsgLevel());
		ssmmSubmit.setServiceId(submit.getServiceId());
		ssmmSubmit.setFeeUserType(submit.getFeeUserType());
		ssmmSubmit.setFeeTerminalId(submit.getFeeTerminalId());	
		ssmmSubmit.setTPPId(submit.getTPPId());
		ssmmSubmit.setDestTerminalType(submit.getDestTerminalType());
		ssmmSubmit.setTPUdhi(submit.getTPUdhi());
		// Type 0 takes the format of the bytes each part carries (8 after the GB re-encoding).
		// Types 1 and 2 send 8 only for GB input and otherwise keep the source format.
		if(submit.getLong_submit_type() == GlobalConfigConstants.LONG_LONG_SUBMIT){
			ssmmSubmit.setMsgFmt((short)msgFmt);
		}else if(((submit.getLong_submit_type() == GlobalConfigConstants.LONG_WAPPUSH_SUMIT)&&(submit.getMsgFmt() == 15))){
			ssmmSubmit.setMsgFmt((short)msgFmt);
		}else if(((submit.getLong_submit_type() == GlobalConfigConstants.LONG_ENHANCED_SUMIT)&&(submit.getMsgFmt() == 15))){
			ssmmSubmit.setMsgFmt((short)msgFmt);
		}else{
			ssmmSubmit.setMsgFmt(submit.getMsgFmt());
		}
		ssmmSubmit.setMsgSrc(submit.getMsgSrc());
		ssmmSubmit.setFeeType(submit.getFeeType());
		// Only the first part carries the original fee code; later parts get "0".
		if(pkNumber == 1){
			ssmmSubmit.setFeeCode(submit.getFeeCode());
		}else{
			ssmmSubmit.setFeeCode("0");
		}	
		ssmmSubmit.setValidTime(submit.getValidTime());
		ssmmSubmit.setAtTime(submit.getAtTime());	
		ssmmSubmit.setSrcId(submit.getSrcId());
		ssmmSubmit.setDestUsrTotal(submit.getDestUsrTotal());
		ssmmSubmit.setDestTerminalId(submit.getDestTerminalId());
		ssmmSubmit.setFeeTerminalId(submit.getFeeTerminalId());
		// Length covers the whole built content, header included.
		ssmmSubmit.setMsgLength((short)msg_content.length);
		ssmmSubmit.setMsgContent(msg_content);
		ssmmSubmit.setLinkId(submit.getLinkId());
		ssmmSubmit.setReserve(submit.getReserve());
		
		return ssmmSubmit;
	}
	
	public boolean isFlag(){
		return flag;
	}
	
	/**
	 * Setting false ends run once the current pass finishes.
	 */
	public void setFlag(boolean flag){
		this.flag = flag;
	}
	
	/**
	 * Prefix for the split and part log lines.
	 */
	private String getName(){
		return LONG_MESSAGE_SEND;
	}

}
