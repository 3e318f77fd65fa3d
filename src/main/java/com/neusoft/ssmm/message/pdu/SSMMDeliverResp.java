/*
 * Builds the reply to a received deliver message and parses such replies. The constructor copies
 * the deliver's sequence number and message ID into a fresh header and body, sets command
 * 0x80000005 and a result of 0, and sizes the packet from GlobalConfigConstants.VERSION. getBody
 * and setBody then write or read the header, message ID and result in that order. The result is
 * one unsigned byte under VERSION20 and four bytes under VERSION30.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.message.util.ByteData;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 短消息下发返回包
 * 
 * 消息结构： Header Msg_Id Result
 * 
 */
public class SSMMDeliverResp extends CMPP implements Serializable {

    private static final long serialVersionUID = 6753380594491188587L;

    private CMPPHeader header;

    private long msgId; // 下发包中的消息ID

    private int result; // 结果

    public SSMMDeliverResp(SSMMDeliver deliver) {
        reset();
        setValues(deliver);
    }

    private void reset() {
        header = new CMPPHeader();
        msgId = 0L;
        result = 0;
    }

    private void setValues(SSMMDeliver deliver) {
        this.getHeader().setPk_cmd(0x80000005);
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            // 21 is 12 header bytes + an 8-byte message ID + a 1-byte result; 24 uses a 4-byte
            // result instead.
            this.getHeader().setPk_len(21);
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            this.getHeader().setPk_len(24);
        }
        this.getHeader().setPk_seq(deliver.getHeader().getPk_seq());
        // The reply carries the same sequence number and message ID as the deliver message it
        // answers.
        setMsgId(deliver.getMsgId());
        setResult(0);
    }

    public ByteBuffer getBody() {
        ByteBuffer b = new ByteBuffer();
        b.appendBytes(getHeader().getBody().getBuffer());
        b.appendLong(getMsgId());
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            // The result is narrowed to a short and encoded as one unsigned byte, so only values 0
            // to 255 are written unchanged.
            b.appendByte(ByteData.encodeUnsigned((short) result));
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            b.appendInt(getResult());
        }
        return b;
    }

    public void setBody(ByteBuffer buffer) throws NotEnoughDataInByteBufferException, UnsupportedEncodingException {
        reset();
        header.setBody(buffer.removeBuffer(12));
        setMsgId(buffer.removeLong());
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            setResult(buffer.removeByte());
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            setResult(buffer.removeInt());
        }
    }

    public CMPPHeader getHeader() {
        return header;
    }

    public void setHeader(CMPPHeader header) {
        this.header = header;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

}
