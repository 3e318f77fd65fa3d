/*
 * Implements the short message client: ssmm_init starts a ServiceSupporter, checks a license
 * against the configured MAC address and, only when both succeed, creates the submit and deliver
 * queues that the send and query methods use. ssmm_login_ismg builds a connect message and stores
 * the protocol version in the shared GlobalConfigConstants.VERSION, which later decides the packet
 * length and which fields are copied. Each typed submit method stamps UDHI, PID, coding or an
 * enhanced header onto the caller's message and then funnels into ssmm_submit. ssmm_submit copies
 * the message, fills the packet header and hands the copy to the submit queue synchronously or
 * asynchronously. Response, deliver and status-report retrieval delegates straight to the deliver
 * or submit queue, so init must come before any of it.
 */
package com.neusoft.ssmm.client;

import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.main.shortMessage.ISSMMDeliverQueue;
import com.neusoft.ssmm.main.shortMessage.ISSMMSubmitQueue;
import com.neusoft.ssmm.main.shortMessage.SSMMDeliverQueueImp;
import com.neusoft.ssmm.main.shortMessage.SSMMSubmitQueueImp;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.main.util.SequenceidGenerator;
import com.neusoft.ssmm.message.pdu.SSMMConnect;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;
import com.neusoft.ssmm.service.ServiceSupporter;

import java.io.IOException;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSMMClientImpl implements SSMMClient{
	private static final Logger LOG = LoggerFactory.getLogger(SSMMClientImpl.class);
	/**
	 * Created by ssmm_init and used by the connection, login, logout and status calls, so those
	 * calls need init to have run first.
	 */
	private ServiceSupporter service = null;
	/**
	 * Created only when ssmmInit returns 0 and the license check passes; until then it is null,
	 * and submit, cancel and submit lookups depend on it.
	 */
	private ISSMMSubmitQueue ssmmSubmitQueue = null;
	/**
	 * Built together with the submit queue on a successful init; every deliver, response and
	 * status-report query goes through it.
	 */
	private ISSMMDeliverQueue ssmmDeliverQueue = null;
	/**
	 * The service is initialised before the license check, so its effects remain even when 1 is
	 * returned for a rejected MAC address or for a failure reading it.
	 */
	public int ssmm_init(int flag, String conf) {
		this.service = new ServiceSupporter();
		int result = service.ssmmInit(flag, conf);
		try {
			EncryptionValidation encryption = new EncryptionValidation();
			// A false license result returns 1 at once, so the queues are not built even if
			// ssmmInit returned 0.
			if (!encryption.license(LoadConfigFile.getInstance().getMac_address())) {
				return 1;
			}
			LOG.info("[业务处理]获取MAC地址成功。");
		} catch (IOException e) {
			LOG.error("[业务处理]获取MAC地址失败。",e);
			// IOException and ParseException both log and return 1, the same code as a rejected
			// license, so callers cannot tell these cases apart by the return value.
			return 1;
		} catch (ParseException e) {
			LOG.error("[业务处理]获取MAC地址失败。",e);
			return 1;
		}
		// Any nonzero ssmmInit result is passed back unchanged, and queues created by an earlier
		// successful init are left in place.
		if(result == 0) {
			this.ssmmSubmitQueue = new SSMMSubmitQueueImp();
			this.ssmmDeliverQueue = new SSMMDeliverQueueImp();
		}
		return result;
	}

	public int ssmm_exit_connection() {
		return this.service.exitConnection();
	}

	/**
	 * system_id becomes the connect message's source address and the timestamp is taken at call
	 * time; the service's login result code is returned unchanged.
	 */
	public int ssmm_login_ismg(String system_id, String password, short version) {
		SSMMConnect msg = new SSMMConnect();
		msg.setSourceAddr(system_id);
		msg.setPassword(password);
		msg.setVersion(version);
		// VERSION is process-wide and shared by every client instance; appendMsgContentHead and
		// submit_clone read it, so a later login with another version changes how every following
		// submit is sized and copied.
		GlobalConfigConstants.VERSION = version;
		msg.setTimeStamp(Toolkits.getCurrentTimestamp());
		
		return this.service.login(msg,version);

	}

	public int ssmm_logout_ismg() {
		return this.service.logout();
	}

	/**
	 * Works on a copy built by appendMsgContentHead, so the header set here does not touch the
	 * caller's msg. send_flag 1 sends synchronously and 0 queues asynchronously. Any other value
	 * sends nothing and returns null.
	 */
	public ResultBean ssmm_submit(SSMMSubmit msg, int send_flag) {
		SSMMSubmit msg1 = this.appendMsgContentHead(msg);
		ResultBean bean = null;
		if(1 == send_flag) { //同步发送消息
			// The fresh id goes on the copy msg1, not on the caller's message, so a caller who
			// needs it must read it from the returned ResultBean or from the queue.
			msg1.setId(IdGenerator.next());
			bean = this.ssmmSubmitQueue.synchSendSubmitSM(msg1);
		}else if (0 == send_flag) { //异步发送消息
			msg1.setId(IdGenerator.next());
			bean = this.ssmmSubmitQueue.asynchSendSubmitSM(msg1);
		}
		return bean;
	}

	public ResultBean ssmm_normal_submit(SSMMSubmit msg, int send_flag) {
		// The typed submit methods write their settings onto the caller's own message before
		// ssmm_submit copies it, so these values stay on msg after the call returns.
		msg.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		//MsgFmt(消息编码)为空时赋以默认编码0
		if(String.valueOf(msg.getMsgFmt())==null
				|| "".equals(String.valueOf(msg.getMsgFmt()))) {
					msg.setMsgFmt((short)0);
				}
		return this.ssmm_submit(msg, send_flag);
	}
	
	public ResultBean ssmm_long_submit(SSMMSubmit msg, int send_flag) {
		// Marks the message with the special UDHI and normal PID; this method neither splits nor
		// changes the content bytes.
		msg.setTPUdhi(GlobalConfigConstants.SPECIAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		msg = this.appendMsgContentHead(msg);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_unseen_submit(SSMMSubmit msg, int send_flag) {
		// Uses normal UDHI with the unseen PID; the content and coding are left as given.
		msg.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.UNSEEN_PID_MSG);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_wappush_submit(SSMMSubmit msg, int srcPort, int destPort,
			int send_flag) {
		// Sets special UDHI, the wappush long-submit type and both ports on the message; the
		// content bytes themselves are not rewritten here.
		msg.setTPUdhi(GlobalConfigConstants.SPECIAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		msg.setLong_submit_type(GlobalConfigConstants.LONG_WAPPUSH_SUMIT);
		msg.setSrcPort(srcPort);
		msg.setDestPort(destPort);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_enhanced_submit_text(SSMMSubmit msg, short pos,
			short len, short alignment, short font_size, short is_bold,
			short is_italic, short is_underline, short is_strikethrough,
			short fg_colour, short bg_colour, int send_flag) {
		msg.setTPUdhi(GlobalConfigConstants.SPECIAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		msg.setLong_submit_type(GlobalConfigConstants.LONG_ENHANCED_SUMIT);
		// Formatting mode: alignment in bits 0-1, font size in bits 2-3, then bold, italic,
		// underline and strikethrough in bits 4-7. For example, alignment 1, font_size 1 and
		// is_bold 1 give 1 + 4 + 16 = 21. Only the low 8 bits survive the byte cast, so
		// is_strikethrough 1 alone (128) is stored as the signed byte -128 with the same bits.
		int octet3 = alignment*1 + font_size*4 + is_bold*16 + is_italic*32
		                             +	is_underline*64 + is_strikethrough*128;
		// One array holds the 6-byte header followed by the original content, so a 20-byte body
		// gives a 26-byte array. A null getMsgContent fails here, before anything is sent.
		byte[] msg_Content = new byte[6 + msg.getMsgContent().length];
		// Fixed leading byte for this element kind; each enhanced method below writes its own such
		// value at index 0.
		msg_Content[0] = 10;
		// This byte counts the bytes after the first two (pos, len, octet3, colour), giving
		// 2 + 4 = 6 header bytes in total.
		msg_Content[1] = 4;
		// The byte casts keep only the low 8 bits of pos and len, so values above 255 wrap.
		msg_Content[2] = (byte)pos ;
		msg_Content[3] = (byte)len ;
		msg_Content[4] = (byte)octet3;
		// Text colour: foreground in bits 0-3, background in bits 4-7.
		msg_Content[5] = (byte)(fg_colour + bg_colour*16);
		
		// A separate copy of just the header is stored on the message, so the header is available
		// on its own and also as the prefix of the content.
		byte[] msg_Content1 = new byte[6];
		System.arraycopy(msg_Content, 0, msg_Content1, 0, 6);
		msg.setMsg_enhanced_header_content(msg_Content1);
		
		//将原先的msg.getMsgContent拼接到新生成的头部之后
		   System.arraycopy(msg.getMsgContent(), 0, msg_Content, 6, msg.getMsgContent().length);
		   //对msg设置新的msgContent
		   msg.setMsgContent(msg_Content);
		
		// Enhanced length records how many leading content bytes are header, 6 here, matching the
		// offset where the original body begins.
		msg.setEnhanced_length(6);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_enhanced_submit_predefined_sound(SSMMSubmit msg,
			short pos, short sound, int send_flag) {
		msg.setTPUdhi(GlobalConfigConstants.SPECIAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		msg.setLong_submit_type(GlobalConfigConstants.LONG_ENHANCED_SUMIT);
		// 4-byte header: leading byte, then 2 counting the pos and sound bytes that follow, then
		// pos and sound. A 10-byte body gives a 14-byte array.
		byte[] msg_Content = new byte[4 + msg.getMsgContent().length];
		msg_Content[0] = 11;
		msg_Content[1] = 2;
		msg_Content[2] = (byte)pos ;
		msg_Content[3] = (byte)sound;
		
		// The 4-byte header copy is stored apart from the content, like the text variant.
		byte[] msg_Content1 = new byte[4];
		System.arraycopy(msg_Content, 0, msg_Content1, 0, 4);
		msg.setMsg_enhanced_header_content(msg_Content1);
		
		//将原先的msg.getMsgContent拼接到新生成的头部之后
		   System.arraycopy(msg.getMsgContent(), 0, msg_Content, 4, msg.getMsgContent().length);
		   //对msg设置新的msgContent
		   msg.setMsgContent(msg_Content);
		// Header length 4 equals the offset at which the body was copied in.
		msg.setEnhanced_length(4);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_enhanced_submit_userDefined_sound(SSMMSubmit msg,
			short pos, byte[] soundId, int send_flag) {
		msg.setTPUdhi(GlobalConfigConstants.SPECIAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		msg.setLong_submit_type(GlobalConfigConstants.LONG_ENHANCED_SUMIT);
		// Header size is 3 + soundId.length: leading byte, length byte, pos, then the soundId
		// bytes. For a 5-byte soundId the length byte is 6, the header is 8 bytes and the body
		// starts at index 8. soundId must be non-null.
		byte[] msg_Content = new byte[3+ soundId.length + msg.getMsgContent().length];
		msg_Content[0] = 12;
		// The cast keeps the low 8 bits of 1 + soundId.length, so a 255-byte soundId gives 256 and
		// is stored as 0.
		msg_Content[1] = (byte)(1+soundId.length);
		msg_Content[2] = (byte)pos;
		System.arraycopy(soundId, 0, msg_Content, 3, soundId.length);
		
		byte[] msg_Content1 = new byte[3+soundId.length];
		System.arraycopy(msg_Content, 0, msg_Content1, 0, 3+soundId.length);
		msg.setMsg_enhanced_header_content(msg_Content1);
		
		//将原先的msg.getMsgContent拼接到新生成的头部之后
		   System.arraycopy(msg.getMsgContent(), 0, msg_Content, 3+soundId.length, msg.getMsgContent().length);
		   //对msg设置新的msgContent
		   msg.setMsgContent(msg_Content);
		// The recorded header length, 3 + soundId.length, equals the body's offset in the new
		// content.
		msg.setEnhanced_length(3+soundId.length);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_enhanced_submit_predefined_animation(SSMMSubmit msg,
			short pos, short ani, int send_flag) {
		msg.setTPUdhi(GlobalConfigConstants.SPECIAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		msg.setLong_submit_type(GlobalConfigConstants.LONG_ENHANCED_SUMIT);
		// Same 4-byte layout as the predefined sound method: leading byte, length 2, pos, then the
		// animation number.
		byte[] msg_Content = new byte[4 + msg.getMsgContent().length];
		msg_Content[0] = 13;
		msg_Content[1] = 2;
		msg_Content[2] = (byte)pos ;
		msg_Content[3] = (byte)ani;
		
		byte[] msg_Content1 = new byte[4];
		System.arraycopy(msg_Content, 0, msg_Content1, 0, 4);
		msg.setMsg_enhanced_header_content(msg_Content1);
		
		//将原先的msg.getMsgContent拼接到新生成的头部之后
		   System.arraycopy(msg.getMsgContent(), 0, msg_Content, 4, msg.getMsgContent().length);
		   //对msg设置新的msgContent
		   msg.setMsgContent(msg_Content);
		msg.setEnhanced_length(4);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_enhanced_submit_large_animation(SSMMSubmit msg,
			short pos, byte[] largeAni, int send_flag) {
		msg.setTPUdhi(GlobalConfigConstants.SPECIAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		msg.setLong_submit_type(GlobalConfigConstants.LONG_ENHANCED_SUMIT);
		// Same variable layout as the user-defined sound: a 3-byte prefix plus largeAni, whose
		// length plus 1 goes in the length byte; a 128-byte animation gives length byte 129, read
		// back as a negative signed byte, with a 131-byte header.
		byte[] msg_Content = new byte[3+ largeAni.length + msg.getMsgContent().length];
		msg_Content[0] = 14;
		msg_Content[1] = (byte)(1+largeAni.length);
		msg_Content[2] = (byte)pos;
		System.arraycopy(largeAni, 0, msg_Content, 3, largeAni.length);
		
		byte[] msg_Content1 = new byte[3+largeAni.length];
		System.arraycopy(msg_Content, 0, msg_Content1, 0, 3+largeAni.length);
		msg.setMsg_enhanced_header_content(msg_Content1);
		
		//将原先的msg.getMsgContent拼接到新生成的头部之后
		   System.arraycopy(msg.getMsgContent(), 0, msg_Content, 3+largeAni.length, msg.getMsgContent().length);
		   //对msg设置新的msgContent
		   msg.setMsgContent(msg_Content);
		msg.setEnhanced_length(3+largeAni.length);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_enhanced_submit_small_animation(SSMMSubmit msg,
			short pos, byte[] smallAni, int send_flag) {
		msg.setTPUdhi(GlobalConfigConstants.SPECIAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		msg.setLong_submit_type(GlobalConfigConstants.LONG_ENHANCED_SUMIT);
		// Variable layout: a 3-byte prefix plus smallAni; a 32-byte animation gives length byte 33
		// and a 35-byte header ahead of the body.
		byte[] msg_Content = new byte[3+ smallAni.length + msg.getMsgContent().length];
		msg_Content[0] = 15;
		msg_Content[1] = (byte)(1+smallAni.length);
		msg_Content[2] = (byte)pos;
		System.arraycopy(smallAni, 0, msg_Content, 3, smallAni.length);
		byte[] msg_Content1 = new byte[3+smallAni.length];
		System.arraycopy(msg_Content, 0, msg_Content1, 0, 3+smallAni.length);
		msg.setMsg_enhanced_header_content(msg_Content1);
		
		//将原先的msg.getMsgContent拼接到新生成的头部之后
		   System.arraycopy(msg.getMsgContent(), 0, msg_Content, 3+smallAni.length, msg.getMsgContent().length);
		   //对msg设置新的msgContent
		   msg.setMsgContent(msg_Content);
		msg.setEnhanced_length(3+smallAni.length);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_enhanced_submit_large_picture(SSMMSubmit msg,
			short pos, byte[] largePicture, int send_flag) {
		msg.setTPUdhi(GlobalConfigConstants.SPECIAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		msg.setLong_submit_type(GlobalConfigConstants.LONG_ENHANCED_SUMIT);
		// Variable layout: a 3-byte prefix plus largePicture, whose length plus 1 goes in the
		// length byte through an 8-bit cast.
		byte[] msg_Content = new byte[3+ largePicture.length + msg.getMsgContent().length];
		msg_Content[0] = 16;
		msg_Content[1] = (byte)(1+largePicture.length);
		msg_Content[2] = (byte)pos;
		System.arraycopy(largePicture, 0, msg_Content, 3, largePicture.length);
		byte[] msg_Content1 = new byte[3+largePicture.length];
		System.arraycopy(msg_Content, 0, msg_Content1, 0, 3+largePicture.length);
		msg.setMsg_enhanced_header_content(msg_Content1);
		
		//将原先的msg.getMsgContent拼接到新生成的头部之后
		   System.arraycopy(msg.getMsgContent(), 0, msg_Content, 3+largePicture.length, msg.getMsgContent().length);
		   //对msg设置新的msgContent
		   msg.setMsgContent(msg_Content);
		msg.setEnhanced_length(3+largePicture.length);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_enhanced_submit_small_picture(SSMMSubmit msg,
			short pos, byte[] smallPicture, int send_flag) {
		msg.setTPUdhi(GlobalConfigConstants.SPECIAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		msg.setLong_submit_type(GlobalConfigConstants.LONG_ENHANCED_SUMIT);
		// Variable layout: a 3-byte prefix plus smallPicture; the header length set below equals
		// where the body begins.
		byte[] msg_Content = new byte[3+ smallPicture.length + msg.getMsgContent().length];
		msg_Content[0] = 17;
		msg_Content[1] = (byte)(1+smallPicture.length);
		msg_Content[2] = (byte)pos;
		System.arraycopy(smallPicture, 0, msg_Content, 3, smallPicture.length);
		byte[] msg_Content1 = new byte[3+smallPicture.length];
		System.arraycopy(msg_Content, 0, msg_Content1, 0, 3+smallPicture.length);
		msg.setMsg_enhanced_header_content(msg_Content1);
		
		//将原先的msg.getMsgContent拼接到新生成的头部之后
		   System.arraycopy(msg.getMsgContent(), 0, msg_Content, 3+smallPicture.length, msg.getMsgContent().length);
		   //对msg设置新的msgContent
		   msg.setMsgContent(msg_Content);
		msg.setEnhanced_length(3+smallPicture.length);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_enhanced_submit_variable_picture(SSMMSubmit msg,
			short pos, short horizontalDimension, short verticalDimension,
			byte[] varPicture, int send_flag) {
		msg.setTPUdhi(GlobalConfigConstants.SPECIAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		msg.setLong_submit_type(GlobalConfigConstants.LONG_ENHANCED_SUMIT);
		// 5-byte prefix: leading byte, length byte 3 + data length covering pos, the two
		// dimensions and the data, then pos, horizontal and vertical sizes. A 32-byte picture
		// gives length byte 35 and a 37-byte header.
		byte[] msg_Content = new byte[5+ varPicture.length + msg.getMsgContent().length];
		msg_Content[0] = 18;
		msg_Content[1] = (byte)(3+varPicture.length);
		msg_Content[2] = (byte)pos;
		msg_Content[3] = (byte)horizontalDimension;
		msg_Content[4] = (byte)verticalDimension;
		System.arraycopy(varPicture, 0, msg_Content, 5, varPicture.length);
		byte[] msg_Content1 = new byte[5+varPicture.length];
		System.arraycopy(msg_Content, 0, msg_Content1, 0, 5+varPicture.length);
		msg.setMsg_enhanced_header_content(msg_Content1);
		
		//将原先的msg.getMsgContent拼接到新生成的头部之后
		   System.arraycopy(msg.getMsgContent(), 0, msg_Content, 5+varPicture.length, msg.getMsgContent().length);
		   //对msg设置新的msgContent
		   msg.setMsgContent(msg_Content);
		msg.setEnhanced_length(5+varPicture.length);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_enhanced_submit_standard_wvg(SSMMSubmit msg,
			short pos, byte[] standardWvg, int send_flag) {
		msg.setTPUdhi(GlobalConfigConstants.SPECIAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		msg.setLong_submit_type(GlobalConfigConstants.LONG_ENHANCED_SUMIT);
		// Variable layout with its own leading byte: a 3-byte prefix plus standardWvg, and a
		// length byte of 1 + standardWvg.length cut to 8 bits.
		byte[] msg_Content = new byte[3+ standardWvg.length + msg.getMsgContent().length];
		msg_Content[0] = 24;
		msg_Content[1] = (byte)(1+standardWvg.length);
		msg_Content[2] = (byte)pos;
		System.arraycopy(standardWvg, 0, msg_Content, 3, standardWvg.length);
		byte[] msg_Content1 = new byte[3+standardWvg.length];
		System.arraycopy(msg_Content, 0, msg_Content1, 0, 3+standardWvg.length);
		msg.setMsg_enhanced_header_content(msg_Content1);
		
		//将原先的msg.getMsgContent拼接到新生成的头部之后
		   System.arraycopy(msg.getMsgContent(), 0, msg_Content, 3+standardWvg.length, msg.getMsgContent().length);
		   //对msg设置新的msgContent
		   msg.setMsgContent(msg_Content);
		msg.setEnhanced_length(3+standardWvg.length);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_enhanced_submit_characterSize_wvg(SSMMSubmit msg,
			short pos, byte[] charSizeWvg, int send_flag) {
		msg.setTPUdhi(GlobalConfigConstants.SPECIAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		msg.setLong_submit_type(GlobalConfigConstants.LONG_ENHANCED_SUMIT);
		// Same variable layout as standard WVG with a different leading byte; charSizeWvg must be
		// non-null.
		byte[] msg_Content = new byte[3+ charSizeWvg.length + msg.getMsgContent().length];
		msg_Content[0] = 25;
		msg_Content[1] = (byte)(1+charSizeWvg.length);
		msg_Content[2] = (byte)pos;
		System.arraycopy(charSizeWvg, 0, msg_Content, 3, charSizeWvg.length);
		byte[] msg_Content1 = new byte[3+charSizeWvg.length];
		System.arraycopy(msg_Content, 0, msg_Content1, 0, 3+charSizeWvg.length);
		msg.setMsg_enhanced_header_content(msg_Content1);
		
		//将原先的msg.getMsgContent拼接到新生成的头部之后
		   System.arraycopy(msg.getMsgContent(), 0, msg_Content, 3+charSizeWvg.length, msg.getMsgContent().length);
		   //对msg设置新的msgContent
		   msg.setMsgContent(msg_Content);
		msg.setEnhanced_length(3+charSizeWvg.length);
		return this.ssmm_submit(msg, send_flag);
	}


	/**
	 * Normal UDHI with the return-call PID; the coding and content are left as the caller set
	 * them.
	 */
	public ResultBean ssmm_returncall_submit(SSMMSubmit msg, int send_flag) {
		msg.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.RETURNCALL_PID_MSG);
		return this.ssmm_submit(msg, send_flag);
	}

	/**
	 * Overrides the caller's coding with the flash data coding, so any MsgFmt set earlier is
	 * replaced.
	 */
	public ResultBean ssmm_flash_submit(SSMMSubmit msg, int send_flag) {
		msg.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		msg.setMsgFmt(GlobalConfigConstants.FLASHDCS);
		msg.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(msg, send_flag);
	}

	public ResultBean ssmm_replace_submit(SSMMSubmit msg, int send_flag) {
		msg.setTPPId(GlobalConfigConstants.REPLACEPID);
		msg.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		msg.setTPPId(GlobalConfigConstants.REPLACEPID);
		return this.ssmm_submit(msg, send_flag);
	}

	/**
	 * Sets normal UDHI, normal PID and the voice no-save coding; the wait_submit methods below
	 * share this pattern and differ only in the MsgFmt constant they write.
	 */
	public ResultBean ssmm_wait_submit_voice_nosave(SSMMSubmit ssmmSubmit,
			int send_flag) {
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setMsgFmt(GlobalConfigConstants.VOICENOSAVE_DCS);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(ssmmSubmit, send_flag);
	}

	public ResultBean ssmm_wait_submit_voice_save(SSMMSubmit ssmmSubmit,
			int send_flag) {
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setMsgFmt(GlobalConfigConstants.VOICESAVE_DCS);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(ssmmSubmit, send_flag);
	}

	public ResultBean ssmm_wait_submit_voice_save_ucs2(SSMMSubmit ssmmSubmit,
			int send_flag) {
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setMsgFmt(GlobalConfigConstants.VOICESAVEUCS2_DCS);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(ssmmSubmit, send_flag);
	}

	public ResultBean ssmm_wait_submit_fax_nosave(SSMMSubmit ssmmSubmit,
			int send_flag) {
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setMsgFmt(GlobalConfigConstants.FAXNOSAVE_DCS);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(ssmmSubmit, send_flag);
	}

	public ResultBean ssmm_wait_submit_fax_save(SSMMSubmit ssmmSubmit,
			int send_flag) {
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setMsgFmt(GlobalConfigConstants.FAXSAVE_DCS);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(ssmmSubmit, send_flag);
	}

	public ResultBean ssmm_wait_submit_fax_save_ucs2(SSMMSubmit ssmmSubmit,
			int send_flag) {
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setMsgFmt(GlobalConfigConstants.FAXSAVEUCS2_DCS);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(ssmmSubmit, send_flag);
	}

	public ResultBean ssmm_wait_submit_email_nosave(SSMMSubmit ssmmSubmit,
			int send_flag) {
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setMsgFmt(GlobalConfigConstants.EMAILNOSAVE_DCS);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(ssmmSubmit, send_flag);
	}

	public ResultBean ssmm_wait_submit_email_save(SSMMSubmit ssmmSubmit,
			int send_flag) {
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setMsgFmt(GlobalConfigConstants.EMAILSAVE_DCS);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(ssmmSubmit, send_flag);
	}

	public ResultBean ssmm_wait_submit_email_save_ucs2(SSMMSubmit ssmmSubmit,
			int send_flag) {
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setMsgFmt(GlobalConfigConstants.EMAILSAVEUCS2_DCS);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(ssmmSubmit, send_flag);
	}

	public ResultBean ssmm_wait_submit_other_nosave(SSMMSubmit ssmmSubmit,
			int send_flag) {
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setMsgFmt(GlobalConfigConstants.OTHERNOSAVE_DCS);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(ssmmSubmit, send_flag);
	}

	public ResultBean ssmm_wait_submit_other_save(SSMMSubmit ssmmSubmit,
			int send_flag) {
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setMsgFmt(GlobalConfigConstants.OTHERSAVE_DCS);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(ssmmSubmit, send_flag);
	}

	public ResultBean ssmm_wait_submit_other_save_ucs2(SSMMSubmit ssmmSubmit,
			int send_flag) {
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setMsgFmt(GlobalConfigConstants.OTHERSAVEUCS2_DCS);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(ssmmSubmit, send_flag);
	}


	/**
	 * Same pattern as the wait_submit methods, with the Chinese flash coding replacing whatever
	 * MsgFmt the caller set.
	 */
	public ResultBean ssmm_flash_submit_support_chinese(SSMMSubmit ssmmSubmit,
			int send_flag) {
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		ssmmSubmit.setTPUdhi(GlobalConfigConstants.NORMAL_UDHI_MSG);
		ssmmSubmit.setMsgFmt(GlobalConfigConstants.FLASHCHINESE_DCS);
		ssmmSubmit.setTPPId(GlobalConfigConstants.NORMAL_PID_MSG);
		return this.ssmm_submit(ssmmSubmit, send_flag);
	}

	/**
	 * The check_ methods pass a timeout through unchanged to the deliver queue, and the matching
	 * get_ methods below take none; all of them return the queue's ResultBean as is.
	 */
	public ResultBean ssmm_check_deliver(long timeout) {
		return this.ssmmDeliverQueue.checkDeliverSM(timeout);
	}

	public ResultBean ssmm_get_deliver() {
		return this.ssmmDeliverQueue.getDeliverSM();
	}
	
	public ResultBean ssmm_check_rsp(long timeout) {
		return this.ssmmDeliverQueue.checkResp(timeout);
	} 

	public ResultBean ssmm_get_rsp() {
		return this.ssmmDeliverQueue.getResp();
	}

	public ResultBean ssmm_check_status_report(long timeout) {
		return this.ssmmDeliverQueue.checkStatusReport(timeout);
	}

	public ResultBean ssmm_get_status_report() {
		return this.ssmmDeliverQueue.getStatusReportt();
	}

	/**
	 * Cancellation goes to the submit queue by id, the kind of id assigned in ssmm_submit, not to
	 * the deliver queue.
	 */
	public ResultBean ssmm_cancel_send_msg(String id) {
		return this.ssmmSubmitQueue.cancelSendMsg(id);
	}

	/**
	 * Delegates to the service, so it works only after ssmm_init has created it.
	 */
	public ResultBean ssmm_get_connection_status() {
     return this.service.getConnectStatus();
	}


	/**
	 * Looks up a response by id in the deliver queue rather than taking the next queued one.
	 */
	public ResultBean ssmm_get_rsp_by_id(String id) {
		return this.ssmmDeliverQueue.getRespById(id);
	}

	public ResultBean ssmm_get_status_report_by_id(String id) {
		return this.ssmmDeliverQueue.getStatusReportById(id);
	}

	/**
	 * Waits on the submit queue, not the deliver queue, passing the timeout through unchanged.
	 */
	public ResultBean ssmm_check_submit(long timeout) {
		return this.ssmmSubmitQueue.checkSubmit(timeout);
	}
	
	public ResultBean ssmm_get_submit(String id) {
		return this.ssmmSubmitQueue.getSubmit(id);
	}

	/**
	 * Reads stored submit content back from the submit queue by id.
	 */
	public ResultBean getSSMMSubmitContentById(String id) {
		return this.ssmmSubmitQueue.getSubmitContentById(id);
	}
	
	/**
	 * Builds the outgoing copy and fills its header with the packet length, command 4 and a new
	 * sequence number.
	 */
	private SSMMSubmit appendMsgContentHead(SSMMSubmit msg) {

		SSMMSubmit submit = null;
		try {
			submit = this.submit_clone(msg);
		} catch (Exception e) {
			LOG.error("消息包填写错误");
			e.printStackTrace();
		}
		int pk_len = 0;
		// With VERSION20, two destinations and a 10-byte body give 106 + 32 + 2*21 + 10 = 190;
		// with VERSION30 the same message gives 111 + 32 + 2*32 + 10 = 217. Any other VERSION
		// leaves pk_len at 0.
		if(GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
			pk_len = 106+32+submit.getDestTerminalId().size()*21+submit.getMsgContent().length;
		} else if(GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
			pk_len = 111+32+submit.getDestTerminalId().size()*32+submit.getMsgContent().length;
			
		}
		// The length uses getMsgContent after any enhanced header was prefixed, since the enhanced
		// methods replace the content before ssmm_submit runs.
		submit.getHeader().setPk_len(pk_len);
		submit.getHeader().setPk_cmd(4);
		// Each call draws a new value from the shared SequenceidGenerator, so every copy built
		// here gets its own sequence number.
		submit.getHeader().setPk_seq(SequenceidGenerator.getInstance().next());
		return submit;
	}
	
	/**
	 * Copies fields one by one through setters; the id and packet header are not copied, because
	 * ssmm_submit and appendMsgContentHead set them on the copy.
	 */
	public SSMMSubmit submit_clone(SSMMSubmit msg) throws Exception  {
		SSMMSubmit submit = new SSMMSubmit();
		submit.setPkTotal(msg.getPkTotal());
		submit.setPkNumber(msg.getPkNumber());
		submit.setRegisteredDelivery(msg.getRegisteredDelivery());
		
		submit.setMsgLevel(msg.getMsgLevel());
		submit.setServiceId(msg.getServiceId());
		
		submit.setFeeUserType(msg.getFeeUserType());
		submit.setFeeTerminalId(msg.getFeeTerminalId());
		submit.setTPPId(msg.getTPPId());
		submit.setTPUdhi(msg.getTPUdhi());
		
		submit.setMsgFmt(msg.getMsgFmt());
		submit.setMsgSrc(msg.getMsgSrc());
		
		submit.setFeeType(msg.getFeeType());
		submit.setFeeCode(msg.getFeeCode());
		submit.setValidTime(msg.getValidTime());
		submit.setAtTime(msg.getAtTime());
		
		submit.setSrcId(msg.getSrcId());
		submit.setDestUsrTotal(msg.getDestUsrTotal());
		submit.setDestTerminalId(msg.getDestTerminalId());
		
		submit.setMsgLength(msg.getMsgLength());
		submit.setMsgContent(msg.getMsgContent());
		submit.setLong_submit_type(msg.getLong_submit_type());
		submit.setSrcPort(msg.getSrcPort());
		
		submit.setDestPort(msg.getDestPort());
		submit.setEnhanced_length(msg.getEnhanced_length());
		submit.setMsg_enhanced_header_content(msg.getMsg_enhanced_header_content());
		// Fee terminal type, destination terminal type and link id are copied only under
		// VERSION30, so a copy made under any other version keeps the new message's defaults for
		// them.
		if(GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
			submit.setFeeTerminalType(msg.getFeeTerminalType());
			submit.setDestTerminalType(msg.getDestTerminalType());
			if(msg.getLinkId()!=null)submit.setLinkId(msg.getLinkId());
		}
		// A null link id or reserve is skipped, leaving the new message's default in place.
		if(msg.getReserve() != null) submit.setReserve(msg.getReserve());
		return submit;
	}
	
	
	
}
