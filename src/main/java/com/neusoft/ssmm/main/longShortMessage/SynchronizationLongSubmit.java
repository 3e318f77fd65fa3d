/*
 * Splits one long submit into numbered parts and later merges the responses to those parts back
 * into a single response. dealLongSubmit picks a part size from the message format and long type,
 * then cuts the text into parts. Each part becomes a new submit: getMsg_content prepends a
 * user-data header and getSSMMSubmit copies the original fields under a fresh sequence number.
 * Every part's sequence is registered in the static LongShortMessageStatic.synsubmitRespMap
 * against one shared LongSSMMSubmitRespBean. dealLongSubmitResp finds that bean by a response's
 * sequence, records the response in the "submit_resp_msg_id" cache and counts down the parts,
 * returning the merged response only when the count reaches zero.
 */
package com.neusoft.ssmm.main.longShortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.main.util.BaseIntChangeBytes2;
import com.neusoft.ssmm.main.util.DateUtil;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.main.util.SequenceidGenerator;
import com.neusoft.ssmm.message.exception.OutOfBoundsException;
import com.neusoft.ssmm.message.pdu.CMPPHeader;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;
import com.neusoft.ssmm.message.util.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronizationLongSubmit implements ISynchronizationLongSubmit{
	
	private SSMMSubmit submit = null;
	private SSMMSubmitResp submitResp = null;
	private  IMapManager mapManager = null;
	private  IMapManager magManager_state_report = null;
	private  LongStatusReportBean longStatusReportBean = null;
	
	/**
	 * Reset to true on every response and cleared when an earlier part of the same message already
	 * has a status-report bean in the cache.
	 */
	private  boolean reportflag = true;
	
	private static final Logger LOG = LoggerFactory.getLogger(SynchronizationLongSubmit.class);
	private static final String SYN_LONG_MESSAGE_SEND = "[同步长消息发送线程]";
	/**
	 * Size of one part, counted in characters for GB content and in bytes otherwise. long_content
	 * is the GB length at or below which no split happens.
	 */
	private int long_part = 1;
	private int long_content = 1;
	
	public SSMMSubmit[] dealLongSubmit(SSMMSubmit submit) {
		
		SSMMSubmit[] ssmmSubmit = null;
		//拆分后的消息内容
		String[] mContent = null;
		//拆分后的总条数
		int pkTotal = 0;
		try {
			this.submit = submit;
			
		    //首先把自增长的短消息标识进行赋值
			if (LongShortMessageStatic.short_msg_flag == Byte.MAX_VALUE) {
				// Wraps the static reference number from 127 back to 0 so it stays a non-negative
				// byte. It is bumped once per call, so every part built in this call carries the
				// same value in its header.
				LongShortMessageStatic.short_msg_flag = 0;
			}else{
				LongShortMessageStatic.short_msg_flag++;
			}
		    
		    // The body without the enhanced header is enhanced_length bytes shorter. If
		    // enhanced_length exceeds the content length, array creation throws, the catch block
		    // runs and null is returned.
		    byte[] msgContent = submit.getMsgContent();
		    //去掉增强短信头后的消息内容
		    byte[] msgContent_enhanced = new byte[msgContent.length - submit.getEnhanced_length()];
		    
		    //判断是否是 GB 编码
		    if (submit.getMsgFmt() == 15) {
		    		// Format 15 is decoded as GB2312 and split by characters. If the long type
		    		// matches none of the three branches, content stays null, length() throws and
		    		// the method returns null.
		    		String content = null;
			    	if (submit.getLong_submit_type() == GlobalConfigConstants.LONG_LONG_SUBMIT) {
			    		long_part = 67;
			    		long_content = 70;
						content = new String(msgContent, "GB2312");
					}else if (submit.getLong_submit_type() == GlobalConfigConstants.LONG_WAPPUSH_SUMIT) {
						long_part = 64;
						long_content = 64;
						content = new String(msgContent, "GB2312");
					}else if (submit.getLong_submit_type() == GlobalConfigConstants.LONG_ENHANCED_SUMIT) {
						long_part = 64;
						long_content = 64;
						System.arraycopy(msgContent, submit.getEnhanced_length(), msgContent_enhanced, 0, msgContent_enhanced.length);
						content = new String(msgContent_enhanced, "GB2312");
					}
			    	
			    	// At or below the threshold nothing is split, ssmmSubmit stays null and null
			    	// is returned. Example with long_part 67 and 150 characters: (149)/67+1 = 3
			    	// parts of 67, 67 and 16 characters.
			    	if (content.length() > long_content) {
			    		//进行拆分
						mContent = new String[(content.length() - 1) / long_part + 1];
						pkTotal = (content.length() - 1) / long_part + 1;
						//用来存储拆分之后的submit数据,即返回值
						ssmmSubmit = new SSMMSubmit[pkTotal];
						// One bean is shared by all parts and keyed under each part's own
						// sequence, so any part's response finds it. Its pkTotal is the countdown
						// used in dealLongSubmitResp.
						LongSSMMSubmitRespBean longSSMMSubmitRespBean = new LongSSMMSubmitRespBean();
						longSSMMSubmitRespBean.setPkTotal((short)pkTotal);
						longSSMMSubmitRespBean.setPk_seq(submit.getHeader().getPk_seq());
						for (int i = 0; i < pkTotal - 1; i++) {
							// Each substring is re-encoded as UTF-16BE, two bytes per ordinary
							// character, which is why every part is sent with format 8.
							mContent[i] = content.substring(long_part*i, long_part*(i+1));
							//每段转为UCS-2编码，加上拆分头封装成短信内容
							byte[] _mContent = mContent[i].getBytes("UTF-16BE");
							byte[] msg_content = getMsg_content(_mContent, pkTotal, i+1, 
									submit.getDestPort(), submit.getSrcPort(), 
									submit.getLong_submit_type(), submit.getEnhanced_length(), submit.getMsg_enhanced_header_content());
						
							SSMMSubmit ssmmSubmitS = getSSMMSubmit(submit, msg_content, 8, pkTotal, i+1);
							
							LongShortMessageStatic.synsubmitRespMap.put(String.valueOf(ssmmSubmitS.getHeader().getPk_seq()), longSSMMSubmitRespBean);
							
							ssmmSubmit[i] = ssmmSubmitS;
						}
						// The last part takes whatever characters remain, from 1 up to long_part.
						mContent[pkTotal-1] = content.substring(long_part * (pkTotal-1), content.length());
						byte[] _mContent = mContent[pkTotal-1].getBytes("UTF-16BE");
						byte[] msg_content = getMsg_content(_mContent, pkTotal, pkTotal, 
								submit.getDestPort(), submit.getSrcPort(), 
								submit.getLong_submit_type(), submit.getEnhanced_length(), submit.getMsg_enhanced_header_content());
						
						SSMMSubmit ssmmSubmitS = getSSMMSubmit(submit, msg_content, 8, pkTotal, pkTotal);
						
						LongShortMessageStatic.synsubmitRespMap.put(String.valueOf(ssmmSubmitS.getHeader().getPk_seq()), longSSMMSubmitRespBean);
						ssmmSubmit[pkTotal-1] = ssmmSubmitS;
					}
					return ssmmSubmit;
		    }
		    
			//根据长信类型确定每条拆分的字节数
			if (submit.getLong_submit_type() == GlobalConfigConstants.LONG_LONG_SUBMIT) {
				// Other formats are split by bytes. 134 bytes plus the 6-byte concatenation header
				// gives 140, and 128 plus the 12-byte WAP push header also gives 140.
				long_part = 134;
			}else if (submit.getLong_submit_type() == GlobalConfigConstants.LONG_WAPPUSH_SUMIT) {
				long_part = 128;
			}else if (submit.getLong_submit_type() == GlobalConfigConstants.LONG_ENHANCED_SUMIT) {
				long_part = 128;
				System.arraycopy(msgContent, submit.getEnhanced_length(), msgContent_enhanced, 0, msgContent_enhanced.length);
				// The enhanced header is removed here and written again into every part by
				// getMsg_content.
				msgContent = msgContent_enhanced;
			}

			String content = null;
			//如果不带扩展头
			if (submit.getLong_submit_type() == GlobalConfigConstants.LONG_LONG_SUBMIT || submit.getLong_submit_type() == GlobalConfigConstants.LONG_WAPPUSH_SUMIT) {
				// Formats 0 (decoded as ASCII) and 4 (decoded as UTF-8) are re-encoded as
				// UTF-16BE, so the part count is measured in UCS-2 bytes. Any other format keeps
				// its original bytes.
				if (submit.getMsgFmt() == 0) {
					//需要将长消息的编码格式转为UCS-2来计算条数
					content = new String(msgContent, "ASCII");
					//转换为UCS-2
					msgContent = content.getBytes("UTF-16BE");
				}else if (submit.getMsgFmt() == 4) {
					content = new String(msgContent, "UTF-8");
					msgContent = content.getBytes("UTF-16BE");
				}
			}else if (submit.getLong_submit_type() == GlobalConfigConstants.LONG_ENHANCED_SUMIT) {
				if (submit.getMsgFmt() == 0) {
					//需要将长消息的编码格式转为UCS-2来计算条数
					content = new String(msgContent_enhanced, "ASCII");
					//转换为UCS-2
					msgContent = content.getBytes("UTF-16BE");
				}else if (submit.getMsgFmt() == 4) {
					content = new String(msgContent_enhanced, "UTF-8");
					msgContent = content.getBytes("UTF-16BE");
				}
			}
			//计算拆分后的总条数
			pkTotal = (msgContent.length - 1)/long_part + 1;

			// Ceiling division, for example 300 bytes / 134 gives 299/134+1 = 3 parts of 134, 134
			// and 32. Empty content gives 0+1 = 1 part with an empty body.
			ssmmSubmit = new SSMMSubmit[pkTotal];
			
			LongSSMMSubmitRespBean longSSMMSubmitRespBean = new LongSSMMSubmitRespBean();
			longSSMMSubmitRespBean.setPkTotal((short)pkTotal);
			longSSMMSubmitRespBean.setPk_seq(submit.getHeader().getPk_seq());
			
        	// Each full part copies long_part bytes starting at offset i*long_part.
        	byte[] m_content = new byte[long_part];
        	for (int i = 0; i < pkTotal - 1; i++) {
    			for (int j = 0; j < long_part; j++) {
    				m_content[j] = msgContent[i * long_part + j];
    			}
    			
    			byte[] msg_content = getMsg_content(m_content, pkTotal, i+1, 
    					submit.getDestPort(), submit.getSrcPort(), 
    					submit.getLong_submit_type(), submit.getEnhanced_length(), submit.getMsg_enhanced_header_content());
    			
    			SSMMSubmit ssmmSubmitS = getSSMMSubmit(submit, msg_content, 8, pkTotal, i+1);
    			
    			LongShortMessageStatic.synsubmitRespMap.put(String.valueOf(ssmmSubmitS.getHeader().getPk_seq()), longSSMMSubmitRespBean);
    			ssmmSubmit[i] = ssmmSubmitS;
    		}
        	
        	//最后一条只包含剩余的字节
        	m_content = new byte[msgContent.length - (pkTotal - 1) * long_part];
        	// The final part holds the remaining bytes, so its buffer is sized to that remainder
        	// rather than long_part.
        	for (int j = 0; j < msgContent.length - (pkTotal - 1) * long_part; j++) {
        		m_content[j] = msgContent[(pkTotal - 1) * long_part + j];
        	}
        	byte[] msg_content = getMsg_content(m_content, pkTotal, pkTotal, 
        			submit.getDestPort(), submit.getSrcPort(), 
        			submit.getLong_submit_type(), submit.getEnhanced_length(), submit.getMsg_enhanced_header_content());
			SSMMSubmit ssmmSubmitS = getSSMMSubmit(submit, msg_content, 8, pkTotal, pkTotal);
			
			LongShortMessageStatic.synsubmitRespMap.put(String.valueOf(ssmmSubmitS.getHeader().getPk_seq()), longSSMMSubmitRespBean);
			ssmmSubmit[pkTotal - 1] = ssmmSubmitS;
			
			
		} catch (Exception e) {
			LOG.info("处理同步长MT消息时出现异常，异常原因" + e.getMessage());
			e.printStackTrace();
			return null;
		}
		return ssmmSubmit;
	}
	
	/**
	 * Only the response that brings the countdown to zero returns a merged SSMMSubmitResp. Every
	 * earlier part, any unknown sequence and any exception return null.
	 */
	public SSMMSubmitResp dealLongSubmitResp(SSMMSubmitResp submitResp) {
		try {
			this.submitResp = submitResp;
			
			// Both cache fields point at the same "cacheManager" bean.
			magManager_state_report = (IMapManager)SpringBootStrap.getInstance().getBean("cacheManager");
			mapManager = (IMapManager)SpringBootStrap.getInstance().getBean("cacheManager");
	
			// Each part's sequence is removed once answered, so an unknown or repeated sequence
			// stops here.
			if (!LongShortMessageStatic.synsubmitRespMap.containsKey(String.valueOf(submitResp.getHeader().getPk_seq()))) {
				LOG.info("同步长MT消息应答与索引不匹配，请查明原因");
				return null;
			}
			LOG.info("收到匹配成功的长MT的应答");
			
			reportflag = true;
			LongSSMMSubmitRespBean longSSMMSubmitRespBean = (LongSSMMSubmitRespBean) LongShortMessageStatic.synsubmitRespMap.get(String.valueOf(submitResp.getHeader().getPk_seq()));
			
			// Scans every entry under "submit_resp_msg_id" for a bean with the same original
			// pk_seq. Finding one means an earlier part of this message was already answered.
			String[] keyListReport = mapManager.getAllKeys("submit_resp_msg_id");
			for(int i=0;i<keyListReport.length;i++){
				longStatusReportBean = (LongStatusReportBean)magManager_state_report.getFromCacheNoWait("submit_resp_msg_id", keyListReport[i]);
				if(longStatusReportBean.getPk_seq() == (longSSMMSubmitRespBean.getPk_seq())){
					reportflag = false;
					break;
				}
			}
			if(reportflag){
				LOG.info("收到匹配成功的长MT的应答,当前应答为第一条应答");
				// The first answered part creates the status bean, with its timeout computed the
				// same way as for asynchronous long responses.
				longStatusReportBean = new LongStatusReportBean();
				longStatusReportBean.setPk_seq(longSSMMSubmitRespBean.getPk_seq());
				longStatusReportBean.setPkTotal(longSSMMSubmitRespBean.getPkTotal());
				longStatusReportBean.setUpdateTime(System.currentTimeMillis());
				// 过期时间与异步长MT应答的计算相同
				longStatusReportBean.setMsgTimeout(new LongSSMMSubmitRespRunnable(mapManager).getMsgTimeOut(new SysTimeBean(), LoadConfigFile.getInstance().getLong_submit_expire_timeout()));
				// 记录此应答的msgId，过期时一并删除
				longStatusReportBean.getKeyStatusList().add(String.valueOf(submitResp.getMsgId()));
				magManager_state_report.put2CacheNoWait("submit_resp_msg_id", String.valueOf(submitResp.getMsgId()), longStatusReportBean);
			}else{
				// Later parts reuse the found bean. It is stored again under this response's
				// msgId, so every part's msgId points to one shared bean.
				longStatusReportBean.setUpdateTime(System.currentTimeMillis());
				longStatusReportBean.getKeyStatusList().add(String.valueOf(submitResp.getMsgId()));
				magManager_state_report.put2CacheNoWait("submit_resp_msg_id", String.valueOf(submitResp.getMsgId()), longStatusReportBean);
			}
			// The countdown starts at the part count. For 3 parts, responses take it to 2, then 1,
			// then 0, and only the third returns.
			longSSMMSubmitRespBean.setHeader(submitResp.getHeader());
			int pkTotal = longSSMMSubmitRespBean.getPkTotal();
			pkTotal -= 1;
			longSSMMSubmitRespBean.setPkTotal((short)pkTotal);
			// A non-zero result is kept in the message's bean, so the merged response reports a
			// failure even when the last part succeeds.
			if (!(submitResp.getResult() == 0)) {
				longSSMMSubmitRespBean.setResult(submitResp.getResult());
			}
			
			
			LOG.info("同步流程pkTotal------------->" + pkTotal);
			if (pkTotal == 0) {
				LOG.info("长消息应答整合成功:RESULT:"+longSSMMSubmitRespBean.getResult()+"MSGID : " + submitResp.getMsgId());
				submitResp.setResult(longSSMMSubmitRespBean.getResult());
				((LongStatusReportBean) magManager_state_report.getFromCacheNoWait("submit_resp_msg_id",String.valueOf(submitResp.getMsgId()))).setMsgId(submitResp.getMsgId());
				LongShortMessageStatic.synsubmitRespMap.remove(String.valueOf(submitResp.getHeader().getPk_seq()));
				return submitResp;
			}
			// The answered part's sequence is removed even when parts are still outstanding, so
			// each sequence is matched only once.
			LongShortMessageStatic.synsubmitRespMap.remove(String.valueOf(submitResp.getHeader().getPk_seq()));
		} catch (Exception e) {
			LOG.info("处理同步长MT应答出现异常，异常原因 " + e.getMessage());
			e.printStackTrace();
			return null;
		}
		
		return null;
		
	}
	
	/**
	 * Builds one part's body: a concatenation header (IE 0, length 3, reference, total, number)
	 * followed by the payload. Total and number are cast to a byte, keeping only their low 8 bits.
	 */
	private synchronized byte[] getMsg_content(byte[] _mContent, int pkTotal, int pkNumber, int destPort, int srcPort, 
			int long_submit_type, int enhanced_length, byte[] msg_enhanced_msgcontent) {
		ByteBuffer buffer = new ByteBuffer();
		if (long_submit_type == GlobalConfigConstants.LONG_LONG_SUBMIT) {
			buffer.appendByte((byte) 5);
			buffer.appendByte((byte) 0);
			buffer.appendByte((byte) 3);
			//使用短消息标识方法
			buffer.appendByte(LongShortMessageStatic.short_msg_flag);
			//短信的总条数
			buffer.appendByte((byte) pkTotal);
			buffer.appendByte((byte) pkNumber);
			buffer.appendBuffer(new ByteBuffer(_mContent));
		}else if(long_submit_type == GlobalConfigConstants.LONG_WAPPUSH_SUMIT){
			// The WAP push header has length 11 and first carries IE 5 with a 4-byte port pair,
			// then the same concatenation IE.
			buffer.appendByte((byte) 11);
			buffer.appendByte((byte) 5);
			buffer.appendByte((byte) 4);
			//发起传送消息的目标应用端口
			try {
				// Uses the first two bytes returned by BaseIntChangeBytes2.deal for each port. On
				// OutOfBoundsException the stack trace is printed and the header continues with
				// whatever port bytes were already appended.
				buffer.appendByte(BaseIntChangeBytes2.deal(destPort)[0]);
				buffer.appendByte(BaseIntChangeBytes2.deal(destPort)[1]);
				//消息发送者的应用端口号
				buffer.appendByte(BaseIntChangeBytes2.deal(srcPort)[0]);
				buffer.appendByte(BaseIntChangeBytes2.deal(srcPort)[1]);
			} catch (OutOfBoundsException e) {
				e.printStackTrace();
			}
			buffer.appendByte((byte) 0);
			buffer.appendByte((byte) 3);
			buffer.appendByte(LongShortMessageStatic.short_msg_flag);
			buffer.appendByte((byte) pkTotal);
			buffer.appendByte((byte) pkNumber);
			buffer.appendBuffer(new ByteBuffer(_mContent));
		}else if(long_submit_type == GlobalConfigConstants.LONG_ENHANCED_SUMIT){
			// The header length also counts the enhanced header bytes, which are written after the
			// concatenation IE and before the payload.
			buffer.appendByte((byte)(5 + enhanced_length));
			buffer.appendByte((byte) 0);
			buffer.appendByte((byte) 3);
			//使用短消息标识方法
			buffer.appendByte(LongShortMessageStatic.short_msg_flag);
			//短信的总条数
			buffer.appendByte((byte) pkTotal);
			buffer.appendByte((byte) pkNumber);
			buffer.appendBuffer(new ByteBuffer(msg_enhanced_msgcontent));
			buffer.appendBuffer(new ByteBuffer(_mContent));
		}
		return buffer.getBuffer();
	}
	
	/**
	 * Copies the original submit's fields into a new part. A fresh sequence from
	 * SequenceidGenerator keeps each part's response separately matchable in synsubmitRespMap.
	 */
	private  SSMMSubmit getSSMMSubmit(SSMMSubmit submit,byte[] msg_content,int msgFmt,int pkTotal,int pkNumber){
		SSMMSubmit ssmmSubmit = new SSMMSubmit();
		ssmmSubmit.setHeader(new CMPPHeader());
		ssmmSubmit.getHeader().setPk_len(submit.getHeader().getPk_len());
		ssmmSubmit.getHeader().setPk_cmd(submit.getHeader().getPk_cmd());
		//生成新的序列号，每条拆分后的消息seq不相同
		ssmmSubmit.getHeader().setPk_seq(SequenceidGenerator.getInstance().next());
		
		// 各条子消息使用原消息的msgId，应答归入同一条目
		ssmmSubmit.setMsgId(submit.getMsgId());
		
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
		ssmmSubmit.setMsgFmt((short)msgFmt);
		ssmmSubmit.setMsgSrc(submit.getMsgSrc());
		ssmmSubmit.setFeeType(submit.getFeeType());			
		//只有第一条feecode不为零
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
		// The length is taken from the built body, header included, and cast to short.
		ssmmSubmit.setMsgLength((short)msg_content.length);//计算得到长度
		ssmmSubmit.setMsgContent(msg_content);
		ssmmSubmit.setLinkId(submit.getLinkId());
		ssmmSubmit.setReserve(submit.getReserve());
		//记录发送时间
		ssmmSubmit.setSendTime(DateUtil.getCurrentTime());
		// Records the build time in milliseconds alongside the formatted send time set just above.
		ssmmSubmit.setSeneTime1(System.currentTimeMillis());
		return ssmmSubmit;
	}
	
	private String getName() {
		return SYN_LONG_MESSAGE_SEND;
	}

}
