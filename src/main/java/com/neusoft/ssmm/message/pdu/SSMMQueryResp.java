/*
 * Holds a query response and converts it to and from a flat byte layout: a header, an 8-character
 * date, a one-byte query type, a 10-character query code and eight int counters. The counters
 * split into SP submission counts (the mt fields) and counts of messages returned to MO (the mo
 * fields). setBody clears every field through reset, takes the first 12 bytes as the header, then
 * reads the body in the same order getBody appends it. Because of this, getBody and setBody must
 * be changed together.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.message.util.ByteData;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class SSMMQueryResp extends CMPP implements Serializable
{
    private static final long serialVersionUID = 5404771485761298844L;

    /**
     * Replaced with a fresh CMPPHeader by reset, so a header given to setHeader is dropped when
     * setBody runs.
     */
    private CMPPHeader header;

    // Query时间。格式为：YYYYMMDD（八位整型） 
    private String time;
    // 查询类别 0：总数查询；1：按业务类型查询
    private short queryType;
    // 查询码 当QType为0时，此项无效；当Type为1时，此项填写业务类型Id
    private String queryCode;

    // SP 提交命令条数
    private int mtTlMsg;
    // SP 提交用户数
    private int mtTlUsr;
    // SP 成功条数
    private int mtScs;
    // SP 等待条数
    private int mtWT;
    // SP 失败条数
    private int mtFL;
    // 向MO返回消息成功条数
    private int moScs;
    // 向MO返回消息等待条数
    private int moWT;
    // 向MO返回消息失败条数
    private int moFL;

    
    public SSMMQueryResp()
    {
        reset();
    }

    /**
     * Puts every field back to its empty or zero value; setBody relies on this so nothing from an
     * earlier decode survives.
     */
    private void reset()
    {
        this.header = new CMPPHeader();
        this.time = "";
        this.queryType = 0;
        this.queryCode = "";
        this.mtTlMsg = 0;
        this.mtTlUsr = 0;
        this.mtScs = 0;
        this.mtWT = 0;
        this.mtFL = 0;
        this.moScs = 0;
        this.moWT = 0;
        this.moFL = 0;
    }

    /**
     * The header bytes go first, then the body in fixed order, with the two strings appended at
     * widths 8 and 10, the same widths setBody reads back.
     */
    public ByteBuffer getBody()
    {
        ByteBuffer b = new ByteBuffer();
        // append header information
        b.appendBytes(this.getHeader().getBody().getBuffer());

        // 实体内容
        b.appendString(this.getTime(), 8);
        // queryType is a short in memory but goes out as a single byte through
        // ByteData.encodeUnsigned, so 0 or 1 from the field comment each take one byte.
        b.appendByte(ByteData.encodeUnsigned(this.getQueryType()));
        b.appendString(this.getQueryCode(), 10);
        b.appendInt(this.getMtTlMsg());
        b.appendInt(this.getMtTlUsr());
        b.appendInt(this.getMtScs());
        b.appendInt(this.getMtWT());
        b.appendInt(this.getMtFL());
        b.appendInt(this.getMoScs());
        b.appendInt(this.getMoWT());
        b.appendInt(this.getMoFL());
        return b;
    }

    public void setBody(ByteBuffer buffer)
            throws NotEnoughDataInByteBufferException, UnsupportedEncodingException
    {
        this.reset();

        //  header info
        this.header.setBody(buffer.removeBuffer(12));
        // 实体内容
        this.setTime(buffer.removeString(8, "ASCII"));
        // Read order mirrors getBody field for field; swapping any two reads shifts every later
        // value.
        this.setQueryType(buffer.removeByte());
        this.setQueryCode(buffer.removeString(10, "ASCII"));
        this.setMtTlMsg(buffer.removeInt());
        this.setMtTlUsr( buffer.removeInt());
        this.setMtScs(buffer.removeInt());
        this.setMtWT(buffer.removeInt());
        this.setMtFL(buffer.removeInt());
        this.setMoScs(buffer.removeInt());
        this.setMoWT(buffer.removeInt());
        this.setMoFL(buffer.removeInt());
    }

    public CMPPHeader getHeader()
    {
        return header;
    }

    public void setHeader(CMPPHeader header)
    {
        this.header = header;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public short getQueryType()
    {
        return queryType;
    }

    public void setQueryType(short queryType)
    {
        this.queryType = queryType;
    }

    public String getQueryCode()
    {
        return queryCode;
    }

    public void setQueryCode(String queryCode)
    {
        this.queryCode = queryCode;
    }

    public int getMtTlMsg()
    {
        return mtTlMsg;
    }

    public void setMtTlMsg(int mtTlMsg)
    {
        this.mtTlMsg = mtTlMsg;
    }

    public int getMtTlUsr()
    {
        return mtTlUsr;
    }

    public void setMtTlUsr(int mtTlUsr)
    {
        this.mtTlUsr = mtTlUsr;
    }

    public int getMtScs()
    {
        return mtScs;
    }

    public void setMtScs(int mtScs)
    {
        this.mtScs = mtScs;
    }

    public int getMtWT()
    {
        return mtWT;
    }

    public void setMtWT(int mtWT)
    {
        this.mtWT = mtWT;
    }

    public int getMtFL()
    {
        return mtFL;
    }

    public void setMtFL(int mtFL)
    {
        this.mtFL = mtFL;
    }

    public int getMoScs()
    {
        return moScs;
    }

    public void setMoScs(int moScs)
    {
        this.moScs = moScs;
    }

    public int getMoWT()
    {
        return moWT;
    }

    public void setMoWT(int moWT)
    {
        this.moWT = moWT;
    }

    public int getMoFL()
    {
        return moFL;
    }

    public void setMoFL(int moFL)
    {
        this.moFL = moFL;
    }
    
}
