/*
 * Builds or parses a cancel request that carries one 8-byte message ID after the 12-byte header.
 * reset gives each new instance command 7, a fresh sequence from CMPP.getSeq, a length of 20 and
 * an ID of 0. getBody and setBody write and read the header and then the ID, in that order.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 取消短信
 * 
 * 消息结构： Header Msg_Id
 * 
 */
public class SSMMCancel extends CMPP implements Serializable {

    private static final long serialVersionUID = 937610320852680024L;

    private CMPPHeader header;

    private long msgId;

    public SSMMCancel() {
        reset();
    }

    private void reset() {
        header = new CMPPHeader();
        header.setPk_cmd(7);
        header.setPk_seq(CMPP.getSeq());
        // 12 header bytes plus the 8-byte ID that appendLong adds in getBody.
        header.setPk_len(12 + 8);
        msgId = 0;
    }

    public ByteBuffer getBody() {
        ByteBuffer b = new ByteBuffer();
        b.appendBytes(getHeader().getBody().getBuffer());
        b.appendLong(getMsgId());
        return b;
    }

    public void setBody(ByteBuffer buffer) throws NotEnoughDataInByteBufferException, UnsupportedEncodingException {
        reset();
        // The header must be removed before the ID, since removeLong reads from where the 12
        // header bytes end.
        header.setBody(buffer.removeBuffer(12));
        setMsgId(buffer.removeLong());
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

}
