/*
 * Holds one short-message submit and turns it into the bytes sent to the gateway. The constructor
 * leaves a usable default: one part of one, Command_Id 4, every text field empty, no destinations
 * and no content. Callers change fields through the setters. getBody writes the fields in wire
 * order into a ByteBuffer, picking phone-number widths and the version-only fields from
 * GlobalConfigConstants.VERSION. It builds the 12-byte header only afterwards, because
 * Total_Length depends on the body.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.message.util.ByteData;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 短消息提交
 * 
 * 消息结构： Header Msg_Id Pk_total Pk_number Registered_Delivery Msg_level Service_Id
 * Fee_UserType Fee_terminal_Id Fee_terminal_type(3.0) TP_pId TP_udhi Msg_Fmt Msg_src FeeType
 * FeeCode ValId_Time At_Time Src_Id DestUsr_tl Dest_terminal_Id Dest_terminal_type(3.0)
 * Msg_Length Msg_Content Reserve(2.0) LinkID(3.0)
 * 
 * The fields from id on are the client's own bookkeeping and never go on the wire.
 */
public class SSMMSubmit extends CMPP implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Command_Id 4 is set at construction and Total_Length is overwritten by each getBody.
     * Sequence_Id is written as it already stands in this header.
     */
    private CMPPHeader header;
    /**
     * Eight bytes, the first field of the body.
     */
    private long msgId; // 信息标识
    private short pkTotal; // 相同Msg_Id的信息总条数
    private short pkNumber; // 相同Msg_Id的信息序号
    private short registeredDelivery; // 是否要求返回状态确认报告
    private short msgLevel; // 信息级别
    private String serviceId; // 业务标识
    private short feeUserType; // 计费用户类型
    /**
     * Written in 32 bytes when VERSION is VERSION30 and in 21 otherwise, the same width as each
     * destination number.
     */
    private String feeTerminalId; // 被计费用户号码
    private short feeTerminalType; // 被计费用户号码类型(3.0)
    private short TPPId; // GSM协议类型
    private short TPUdhi; // GSM协议类型
    private short msgFmt; // 信息格式
    private String msgSrc; // 信息内容来源
    private String feeType; // 资费类别
    private String feeCode; // 资费代码
    private String validTime; // 存活有效期
    private String atTime; // 定时发送时间
    private String srcId; // 源号码
    /**
     * getBody does not read this; the count it writes is the size of destTerminalId.
     */
    private short destUsrTotal; // 接收信息的用户数量
    /**
     * Each entry is written in the same width as feeTerminalId, in list order.
     */
    private List<String> destTerminalId; // 接收短信的号码
    private short destTerminalType; // 接收短信的号码类型(3.0)
    private short msgLength; // 信息长度
    /**
     * Written whole, after a one-byte length.
     */
    private byte[] msgContent; // 信息内容
    /**
     * Written in 20 bytes, only under VERSION30.
     */
    private String linkId; // 点播业务的LinkID(3.0)
    /**
     * Written in 8 bytes, only when VERSION is not VERSION30.
     */
    private String reserve; // 保留(2.0)
    private String id; // 客户端消息编号
    private int count; // 已重发次数
    private int sendType; // 0 异步, 1 同步
    private long sendTime; // 发送时间 yyyyMMddHHmmss
    private long seneTime1; // 发送时间 毫秒
    private long repeated_time; // 重发时间 yyyyMMddHHmmss
    private long updateTime; // 更新时间
    private int long_submit_type; // 0 长短信, 1 WAP push, 2 增强短信
    private int srcPort; // 源端口
    private int destPort; // 目的端口
    private int enhanced_length; // 增强短信头长度
    private byte[] msg_enhanced_header_content; // 增强短信头

    public SSMMSubmit() {
        header = new CMPPHeader();
        header.setPk_cmd(4);
        // Pk_total and Pk_number both start at 1, so a fresh object is part 1 of 1.
        pkTotal = 1;
        pkNumber = 1;
        serviceId = "";
        feeTerminalId = "";
        msgSrc = "";
        feeType = "";
        feeCode = "";
        validTime = "";
        atTime = "";
        srcId = "";
        // The empty list and empty array matter here: getBody calls size() and length on them, so
        // a null passed through a setter throws NullPointerException there.
        destTerminalId = new ArrayList<String>();
        msgContent = new byte[0];
        linkId = "";
        reserve = "";
    }

    /**
     * Total_Length, DestUsr_tl and Msg_Length are taken from what is written, so the header's
     * length and msgLength set by callers do not matter on the wire.
     */
    public ByteBuffer getBody() throws UnsupportedEncodingException {
        // One width for every phone number: 32 bytes under VERSION30, 21 otherwise.
        int terminalLength = GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30 ? 32 : 21;
        ByteBuffer b = new ByteBuffer();
        // The body is built first and the header is prepended last, because Total_Length is known
        // only once every field is written.
        b.appendLong(msgId);
        // encodeUnsigned keeps the low 8 bits, so values 0 to 255 pass unchanged. For example, 200
        // goes out as 0xC8 and reads back as 200, while 256 would go out as 0.
        b.appendByte(ByteData.encodeUnsigned(pkTotal));
        b.appendByte(ByteData.encodeUnsigned(pkNumber));
        b.appendByte(ByteData.encodeUnsigned(registeredDelivery));
        b.appendByte(ByteData.encodeUnsigned(msgLevel));
        // Fixed-width text in the platform default charset: shorter values are padded with zero
        // bytes and longer ones are cut, so "TEST" takes 4 bytes plus 6 zeros.
        b.appendString(serviceId, 10);
        b.appendByte(ByteData.encodeUnsigned(feeUserType));
        b.appendString(feeTerminalId, terminalLength);
        // Fee_terminal_type is on the wire only under VERSION30, so the two layouts differ by this
        // byte.
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            b.appendByte(ByteData.encodeUnsigned(feeTerminalType));
        }
        b.appendByte(ByteData.encodeUnsigned(TPPId));
        b.appendByte(ByteData.encodeUnsigned(TPUdhi));
        b.appendByte(ByteData.encodeUnsigned(msgFmt));
        b.appendString(msgSrc, 6);
        b.appendString(feeType, 2);
        b.appendString(feeCode, 6);
        b.appendString(validTime, 17);
        b.appendString(atTime, 17);
        b.appendString(srcId, 21);
        // This is one byte, so it counts the numbers that follow only while the list holds at most
        // 255 entries.
        b.appendByte((byte) destTerminalId.size());
        for (String terminal : destTerminalId) {
            b.appendString(terminal, terminalLength);
        }
        // Dest_terminal_type is likewise written only under VERSION30.
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            b.appendByte(ByteData.encodeUnsigned(destTerminalType));
        }
        // Msg_Length is also one byte, so it matches the content only up to 255 bytes.
        b.appendByte((byte) msgContent.length);
        b.appendBytes(msgContent);
        // The tail differs by version: a 20-byte LinkID under VERSION30, an 8-byte Reserve
        // otherwise.
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            b.appendString(linkId, 20);
        } else {
            b.appendString(reserve, 8);
        }
        // Total_Length includes the 12 header bytes. Without VERSION30, one destination and 5
        // content bytes give a body of 8+4+10+1+21+3+6+2+6+17+17+21+1+21+1+5+8 = 152 bytes, so
        // 164. Under VERSION30 the same message gives 188 + 12 = 200.
        header.setPk_len(12 + b.getBuffer().length);
        // header.getBody writes Total_Length, Command_Id and Sequence_Id into a new buffer, and
        // the body is appended after them.
        ByteBuffer whole = header.getBody();
        whole.appendBuffer(b);
        return whole;
    }

    public CMPPHeader getHeader() {
        return header;
    }

    /**
     * Replacing the header also replaces Command_Id and Sequence_Id; getBody rewrites only
     * Total_Length.
     */
    public void setHeader(CMPPHeader header) {
        this.header = header;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public short getPkTotal() {
        return pkTotal;
    }

    public void setPkTotal(short pkTotal) {
        this.pkTotal = pkTotal;
    }

    public short getPkNumber() {
        return pkNumber;
    }

    public void setPkNumber(short pkNumber) {
        this.pkNumber = pkNumber;
    }

    public short getRegisteredDelivery() {
        return registeredDelivery;
    }

    public void setRegisteredDelivery(short registeredDelivery) {
        this.registeredDelivery = registeredDelivery;
    }

    public short getMsgLevel() {
        return msgLevel;
    }

    public void setMsgLevel(short msgLevel) {
        this.msgLevel = msgLevel;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public short getFeeUserType() {
        return feeUserType;
    }

    public void setFeeUserType(short feeUserType) {
        this.feeUserType = feeUserType;
    }

    public String getFeeTerminalId() {
        return feeTerminalId;
    }

    public void setFeeTerminalId(String feeTerminalId) {
        this.feeTerminalId = feeTerminalId;
    }

    public short getFeeTerminalType() {
        return feeTerminalType;
    }

    public void setFeeTerminalType(short feeTerminalType) {
        this.feeTerminalType = feeTerminalType;
    }

    public short getTPPId() {
        return TPPId;
    }

    public void setTPPId(short TPPId) {
        this.TPPId = TPPId;
    }

    public short getTPUdhi() {
        return TPUdhi;
    }

    public void setTPUdhi(short TPUdhi) {
        this.TPUdhi = TPUdhi;
    }

    public short getMsgFmt() {
        return msgFmt;
    }

    public void setMsgFmt(short msgFmt) {
        this.msgFmt = msgFmt;
    }

    public String getMsgSrc() {
        return msgSrc;
    }

    public void setMsgSrc(String msgSrc) {
        this.msgSrc = msgSrc;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getFeeCode() {
        return feeCode;
    }

    public void setFeeCode(String feeCode) {
        this.feeCode = feeCode;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public String getAtTime() {
        return atTime;
    }

    public void setAtTime(String atTime) {
        this.atTime = atTime;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public short getDestUsrTotal() {
        return destUsrTotal;
    }

    public void setDestUsrTotal(short destUsrTotal) {
        this.destUsrTotal = destUsrTotal;
    }

    /**
     * Returns the list itself, so adding to it changes what getBody writes. A list from
     * Arrays.asList, as the example passes, rejects add and remove.
     */
    public List<String> getDestTerminalId() {
        return destTerminalId;
    }

    /**
     * The list is kept as given, not copied, and must not be null by the time getBody runs.
     */
    public void setDestTerminalId(List<String> destTerminalId) {
        this.destTerminalId = destTerminalId;
    }

    public short getDestTerminalType() {
        return destTerminalType;
    }

    public void setDestTerminalType(short destTerminalType) {
        this.destTerminalType = destTerminalType;
    }

    public short getMsgLength() {
        return msgLength;
    }

    public void setMsgLength(short msgLength) {
        this.msgLength = msgLength;
    }

    public byte[] getMsgContent() {
        return msgContent;
    }

    /**
     * The array is kept as given, not copied; getBody writes its bytes and length as they are at
     * that moment.
     */
    public void setMsgContent(byte[] msgContent) {
        this.msgContent = msgContent;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getSeneTime1() {
        return seneTime1;
    }

    public void setSeneTime1(long seneTime1) {
        this.seneTime1 = seneTime1;
    }

    public long getRepeated_time() {
        return repeated_time;
    }

    public void setRepeated_time(long repeated_time) {
        this.repeated_time = repeated_time;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getLong_submit_type() {
        return long_submit_type;
    }

    public void setLong_submit_type(int long_submit_type) {
        this.long_submit_type = long_submit_type;
    }

    public int getSrcPort() {
        return srcPort;
    }

    public void setSrcPort(int srcPort) {
        this.srcPort = srcPort;
    }

    public int getDestPort() {
        return destPort;
    }

    public void setDestPort(int destPort) {
        this.destPort = destPort;
    }

    public int getEnhanced_length() {
        return enhanced_length;
    }

    public void setEnhanced_length(int enhanced_length) {
        this.enhanced_length = enhanced_length;
    }

    public byte[] getMsg_enhanced_header_content() {
        return msg_enhanced_header_content;
    }

    public void setMsg_enhanced_header_content(byte[] msg_enhanced_header_content) {
        this.msg_enhanced_header_content = msg_enhanced_header_content;
    }
}
