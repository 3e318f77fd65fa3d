/*
 * Models the reply to a link test: a 12-byte header followed by one reserved byte, 13 bytes in
 * all. The constructor that takes a request builds an outgoing reply from that request's header.
 * The no-argument constructor leaves an empty header for setBody to fill from received bytes,
 * reading the same two fields that getBody writes.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.message.util.ByteData;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 链路检测返回包
 * 
 * 消息结构： Header Reserved
 * 
 */
public class SSMMActiveTestResp extends CMPP implements Serializable {

    private static final long serialVersionUID = -4513465456919527573L;

    private CMPPHeader header;

    private short reserved; // 保留

    public SSMMActiveTestResp(SSMMActiveTest test) {
        reset();
        setValues(test);
    }

    public SSMMActiveTestResp() {
        reset();
    }

    private void setValues(SSMMActiveTest test) {
        // The reply command is the request's command 8 with the top bit set, 0x80000008.
        this.getHeader().setPk_cmd(0x80000008);
        this.getHeader().setPk_len(13);
        // The reply reuses the request's sequence number instead of drawing a new one from
        // CMPP.getSeq.
        this.getHeader().setPk_seq(test.getHeader().getPk_seq());
    }

    private void reset() {
        header = new CMPPHeader();
        reserved = 0;
    }

    public ByteBuffer getBody() {
        ByteBuffer buffer = new ByteBuffer();
        buffer.appendBytes(getHeader().getBody().getBuffer());
        // The short reserved value is written as a single unsigned byte, which is why the declared
        // length is 12 + 1 = 13.
        buffer.appendByte(ByteData.encodeUnsigned(getReserved()));
        return buffer;
    }

    public void setBody(ByteBuffer buffer) throws NotEnoughDataInByteBufferException, UnsupportedEncodingException {
        reset();
        header.setBody(buffer.removeBuffer(12));
        setReserved(ByteData.decodeUnsigned(buffer.removeByte()));
    }

    public CMPPHeader getHeader() {
        return header;
    }

    public void setHeader(CMPPHeader header) {
        this.header = header;
    }

    public short getReserved() {
        return reserved;
    }

    public void setReserved(short reserved) {
        this.reserved = reserved;
    }
}
