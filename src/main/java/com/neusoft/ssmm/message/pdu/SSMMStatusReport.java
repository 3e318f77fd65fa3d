/*
 * Carries a delivery status report and converts it to and from a headerless byte layout. The
 * layout is a long message id, a 7-character status and two 10-character times. Next comes a
 * destination terminal id whose width depends on the configured protocol version, and last an int
 * sequence. setBody reads the fields in the same order getBody writes them. updateTime is kept
 * only in the object and never enters the byte layout.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class SSMMStatusReport extends CMPP implements Serializable
{
    private static final long serialVersionUID = 7141488406482990543L;

    private long msgId;

    private String stat;

    private String submitTime;

    private String doneTime;

    private String destTerminalId;

    private int smscSequence;
    
    /**
     * Not touched by reset, setBody or getBody, so it keeps whatever setUpdateTime last stored.
     */
    private long updateTime;

    public SSMMStatusReport()
    {
        reset();
    }

    /**
     * Only the constructor calls this; setBody does not, so decoding overwrites the six wire
     * fields directly instead of clearing them first.
     */
    private void reset()
    {
        this.msgId = 0;
        this.stat = "";
        this.submitTime = "";
        this.doneTime = "";
        this.destTerminalId = "";
        this.smscSequence = 0;
    }
    
    public void setBody(ByteBuffer buffer)
            throws NotEnoughDataInByteBufferException, UnsupportedEncodingException
    {
        this.setMsgId(buffer.removeLong());
        this.setStat(buffer.removeString(7, "ASCII"));
        this.setSubmitTime(buffer.removeString(10, "ASCII"));
        this.setDoneTime(buffer.removeString(10, "ASCII"));

        // The terminal id is 21 characters when VERSION equals VERSION20 and 32 when it equals
        // VERSION30; with any other VERSION nothing is read here and the sequence int follows the
        // done time directly.
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            this.setDestTerminalId(buffer.removeString(21, "ASCII"));
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            this.setDestTerminalId(buffer.removeString(32, "ASCII"));
        }
        this.setSmscSequence(buffer.removeInt());
    }

    public ByteBuffer getBody()
    {
        ByteBuffer b = new ByteBuffer();
        b.appendLong(this.getMsgId());
        b.appendString(this.getStat(), 7);
        b.appendString(this.getSubmitTime(),10);
        b.appendString(this.getDoneTime(),10);
        // Widths mirror setBody, which are 21 for VERSION20, 32 for VERSION30 and none otherwise,
        // so a written report reads back in step.
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            b.appendString(this.getDestTerminalId(),21);
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            b.appendString(this.getDestTerminalId(),32);
        }
        b.appendInt(this.getSmscSequence());
        return b;
    }

    public String getDestTerminalId()
    {
        return destTerminalId;
    }

    public void setDestTerminalId(String destTerminalId)
    {
        this.destTerminalId = destTerminalId;
    }

    public String getDoneTime()
    {
        return doneTime;
    }

    public void setDoneTime(String doneTime)
    {
        this.doneTime = doneTime;
    }

    public long getMsgId()
    {
        return msgId;
    }

    public void setMsgId(long msgId)
    {
        this.msgId = msgId;
    }

    public int getSmscSequence()
    {
        return smscSequence;
    }

    public void setSmscSequence(int smscSequence)
    {
        this.smscSequence = smscSequence;
    }

    public String getStat()
    {
        return stat;
    }

    public void setStat(String stat)
    {
        this.stat = stat;
    }

    public String getSubmitTime()
    {
        return submitTime;
    }

    public void setSubmitTime(String submitTime)
    {
        this.submitTime = submitTime;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }
}
