/*
 * Parses an incoming deliver message into fields; the class has no getBody, so it only reads.
 * setBody calls reset and then removes each field from the buffer in wire order.
 * GlobalConfigConstants.VERSION chooses the width of the source terminal field, whether a terminal
 * type byte follows it, and whether the trailer is an 8-byte reserved string or a 20-byte link ID.
 * When the registered delivery flag is 1, the message content is passed on to the embedded
 * SSMMStatusReport to be parsed further.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.exception.WrongLengthOfStringException;
import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.message.util.ByteData;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 短消息下发
 * 
 * 消息结构： Header Msg_Id Dest_Id Service_Id TP_pid TP_udhi Msg_Fmt Src_TerminalId
 * Src_TerminalType(3.0) Registered_Delivery Msg_Length Msg_Content LinkID(3.0) Reserved(2.0)
 */

public class SSMMDeliver extends CMPP implements Serializable {

    private static final long serialVersionUID = 3102626251035258616L;

    private long msgId;

    private String destId;

    private String serviceId;

    private short TPPId;

    private short TPUdhi;

    private short msgFmt;

    private String srcTerminalId;

    private short srcTerminalType;

    private short registeredDelivery;

    private short msgLength;

    private ByteBuffer msgContent;

    private String linkId;

    private String reserved;

    private SSMMStatusReport statusReport;

    private CMPPHeader header;

    /**
     * reset does not touch updateTime, so it keeps its value across setBody calls and changes only
     * through setUpdateTime.
     */
    private long updateTime; // 更新时间

    public SSMMDeliver() {
        reset();
    }

    private void reset() {
        this.header = new CMPPHeader();
        msgId = 0L;
        destId = "";
        serviceId = "";
        TPPId = 0;
        TPUdhi = 0;
        msgFmt = 0;
        srcTerminalId = "";
        srcTerminalType = 0;
        registeredDelivery = 0;
        msgLength = 0;
        // msgContent stays null until setBody runs, so getMsgContent on a fresh instance returns
        // null.
        msgContent = null;
        linkId = "";
        reserved = "";
        // Each reset creates a new, empty status report, which is filled only when setBody sees a
        // registered delivery flag of 1.
        statusReport = new SSMMStatusReport();
    }

    public void setBody(ByteBuffer b) throws NotEnoughDataInByteBufferException, UnsupportedEncodingException, WrongLengthOfStringException {
        reset();
        // Fields must be removed in exactly this order, because each read starts where the
        // previous one stopped. Under VERSION20 the fixed part totals 12 + 8 + 21 + 10 + 1 + 1 + 1
        // + 21 + 1 + 1 + 8 = 85 bytes plus the content. Under VERSION30 it totals 109 bytes plus
        // the content.
        header.setBody(b.removeBuffer(12));
        setMsgId(b.removeLong());
        setDestId(b.removeString(21, "ASCII"));
        setServiceId(b.removeString(10, "ASCII"));
        setTPPId(ByteData.decodeUnsigned(b.removeByte()));// TP_pid
        setTPUdhi(ByteData.decodeUnsigned(b.removeByte())); // TP_udhi
        setMsgFmt(ByteData.decodeUnsigned(b.removeByte()));
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            setSrcTerminalId(b.removeString(21, "ASCII"));
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            // Under VERSION30 the terminal ID is 32 bytes and is followed by a one-byte terminal
            // type. Under VERSION20 the terminal type stays 0.
            setSrcTerminalId(b.removeString(32, "ASCII"));
            setSrcTerminalType(ByteData.decodeUnsigned(b.removeByte()));
        }

        setRegisteredDelivery(ByteData.decodeUnsigned(b.removeByte()));
        // The length byte is decoded as unsigned, so the content can be 0 to 255 bytes, and
        // exactly that many bytes are removed next.
        setMsgLength(ByteData.decodeUnsigned(b.removeByte()));
        // The removed bytes become msgContent, and the version-dependent trailer is read from the
        // bytes that follow them.
        setMsgContent(b.removeBuffer(getMsgLength()));
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            setReserved(b.removeString(8, "ASCII"));
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            setLinkId(b.removeString(20, "ASCII"));
        }

        // 状态报告的内容放在消息内容中
        if (getRegisteredDelivery() == 1) {
            statusReport.setBody(getMsgContent());
        }
    }

    public String getDestId() {
        return destId;
    }

    public void setDestId(String destId) {
        this.destId = destId;
    }

    public CMPPHeader getHeader() {
        return header;
    }

    public void setHeader(CMPPHeader header) {
        this.header = header;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public ByteBuffer getMsgContent() {
        return msgContent;
    }

    public short getMsgFmt() {
        return msgFmt;
    }

    public void setMsgFmt(short msgFmt) {
        this.msgFmt = msgFmt;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public short getMsgLength() {
        return msgLength;
    }

    public void setMsgLength(short msgLength) {
        this.msgLength = msgLength;
    }

    public short getRegisteredDelivery() {
        return registeredDelivery;
    }

    public void setRegisteredDelivery(short registeredDelivery) {
        this.registeredDelivery = registeredDelivery;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public SSMMStatusReport getStatusReport() {
        return statusReport;
    }

    public void setStatusReport(SSMMStatusReport statusReport) {
        this.statusReport = statusReport;
    }

    public String getSrcTerminalId() {
        return srcTerminalId;
    }

    public void setSrcTerminalId(String srcTerminalId) {
        this.srcTerminalId = srcTerminalId;
    }

    public short getSrcTerminalType() {
        return srcTerminalType;
    }

    public void setSrcTerminalType(short srcTerminalType) {
        this.srcTerminalType = srcTerminalType;
    }

    public short getTPPId() {
        return TPPId;
    }

    public void setTPPId(short id) {
        TPPId = id;
    }

    public short getTPUdhi() {
        return TPUdhi;
    }

    public void setTPUdhi(short udhi) {
        TPUdhi = udhi;
    }

    public void setMsgContent(ByteBuffer msgContent) {
        this.msgContent = msgContent;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
