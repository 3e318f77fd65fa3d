/*
 * Builds a header-only link test request. reset fills a fresh CMPPHeader with command 8, length 12
 * and the next sequence from CMPP.getSeq. getBody writes just those 12 header bytes, and setBody
 * reads 12 bytes back into a reset header.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 链路检测包
 * 
 * 消息结构： Header
 */

public class SSMMActiveTest extends CMPP implements Serializable {

    private static final long serialVersionUID = -4223879265819904997L;

    private CMPPHeader header;

    public SSMMActiveTest() {
        reset();
    }

    private void reset() {
        header = new CMPPHeader();
        // The length of 12 covers the whole packet, because this message has no fields after the
        // header.
        header.setPk_cmd(8);
        header.setPk_len(12);
        header.setPk_seq(CMPP.getSeq());
    }

    public ByteBuffer getBody() {
        ByteBuffer b = new ByteBuffer();
        b.appendBytes(getHeader().getBody().getBuffer());
        return b;
    }

    public void setBody(ByteBuffer buffer) throws NotEnoughDataInByteBufferException, UnsupportedEncodingException {
        // reset runs first, so the parse path also draws a sequence number before the received
        // header bytes are loaded into the new header.
        reset();
        header.setBody(buffer.removeBuffer(12));
    }

    public CMPPHeader getHeader() {
        return header;
    }

    public void setHeader(CMPPHeader header) {
        this.header = header;
    }
}
