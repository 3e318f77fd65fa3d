/*
 * Builds or parses a query request: a header, an 8-byte time string, a one-byte query type, a
 * 10-byte query code and an 8-byte reserved string. reset stamps command 6, a new sequence from
 * CMPP.getSeq and the full packet length. getBody appends the fields at fixed widths, and setBody
 * removes them in the same order, decoding the strings as ASCII.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.message.util.ByteData;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 查询
 * 
 * 消息结构： Header Time QueryType QueryCode Reserve
 */
public class SSMMQuery extends CMPP implements Serializable {

    private static final long serialVersionUID = -2257109956338016052L;

    private CMPPHeader header;

    private String time; // 时间8octet

    private short queryType; // 查询类型

    private String queryCode; // 查询码10octet

    private String reserve; // 保留8octet

    public SSMMQuery() {
        reset();
    }

    private void reset() {
        header = new CMPPHeader();
        header.setPk_cmd(6);
        header.setPk_seq(CMPP.getSeq());
        // The terms sum to 39 bytes, which equals the 12 + 8 + 1 + 10 + 8 bytes that getBody
        // writes.
        header.setPk_len(12 + 8 + 10 + 2 + 5 + 2);
        time = "";
        queryType = 0;
        queryCode = "";
        reserve = "";
    }

    public ByteBuffer getBody() {
        ByteBuffer b = new ByteBuffer();
        b.appendBytes(getHeader().getBody().getBuffer());
        // Each string is written at a fixed width that matches the width setBody removes, so every
        // later field starts at a fixed offset.
        b.appendString(getTime(), 8);
        b.appendByte(ByteData.encodeUnsigned(queryType));
        b.appendString(getQueryCode(), 10);
        b.appendString(getReserve(), 8);
        return b;
    }

    public void setBody(ByteBuffer buffer) throws NotEnoughDataInByteBufferException, UnsupportedEncodingException {
        // reset first restores empty strings and a zero type, so no field value from an earlier
        // parse survives.
        reset();
        header.setBody(buffer.removeBuffer(12));
        setTime(buffer.removeString(8, "ASCII"));
        setQueryType(buffer.removeByte());
        setQueryCode(buffer.removeString(10, "ASCII"));
        setReserve(buffer.removeString(8, "ASCII"));
    }

    public CMPPHeader getHeader() {
        return header;
    }

    public void setHeader(CMPPHeader header) {
        this.header = header;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public short getQueryType() {
        return queryType;
    }

    public void setQueryType(short queryType) {
        this.queryType = queryType;
    }

    public String getQueryCode() {
        return queryCode;
    }

    public void setQueryCode(String queryCode) {
        this.queryCode = queryCode;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }
}
