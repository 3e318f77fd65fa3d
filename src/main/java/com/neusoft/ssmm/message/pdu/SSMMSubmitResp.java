/*
 * Holds a submit response: a header, a long message id and a result code, encoded in a byte layout
 * whose result width follows the configured version. setBody clears the header, message id, result
 * and source id through reset, takes 12 header bytes, then reads the message id and result in the
 * order getBody writes them. src_msgId, updateTime and id live only in the object and are not part
 * of the layout.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.message.util.ByteData;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class SSMMSubmitResp extends CMPP implements Serializable
{

    private static final long serialVersionUID = -2096697360567697292L;

    private CMPPHeader header;

    private long msgId;

    private int result;

    private String src_msgId;

    private long updateTime;
    private long id;

    public long getId()
    {
		return id;
	}

	public void setId(long id)
    {
		this.id = id;
	}

	public SSMMSubmitResp()
    {
        reset();
    }

    /**
     * id and updateTime are not reset here, so they survive a setBody call.
     */
    private void reset()
    {
        this.header = new CMPPHeader();
        this.msgId = 0;
        this.result = 0;
        this.src_msgId = "";
    }

    public ByteBuffer getBody()
    {
        ByteBuffer b = new ByteBuffer();
        // append header information
        b.appendBytes(this.getHeader().getBody().getBuffer());

        // 实体内容
        b.appendLong(this.getMsgId());
        // Under VERSION20 the result is one unsigned byte, so 5 is written as the single byte 5;
        // under VERSION30 the same 5 takes a full int. Any other VERSION writes no result at all.
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            b.appendByte(ByteData.encodeUnsigned((short) result));
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            b.appendInt(this.getResult());
        }
        return b;
    }

    public void setBody(ByteBuffer buffer)
            throws NotEnoughDataInByteBufferException, UnsupportedEncodingException
    {
        this.reset();

        this.header.setBody(buffer.removeBuffer(12));

        // 实体内容
        this.setMsgId(buffer.removeLong());
        // Decoding must pick the same width as getBody, or every later read goes out of step.
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            this.setResult(ByteData.decodeUnsigned(buffer.removeByte()));
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            this.setResult(buffer.removeInt());
        }
    }

    public CMPPHeader getHeader()
    {
        return header;
    }

    public void setHeader(CMPPHeader header)
    {
        this.header = header;
    }

    public long getMsgId()
    {
        return msgId;
    }

    public void setMsgId(long msgId)
    {
        this.msgId = msgId;
    }

    public int getResult()
    {
        return result;
    }

    public void setResult(int result)
    {
        this.result = result;
    }

    public String getSrc_msgId()
    {
        return src_msgId;
    }

    public void setSrc_msgId(String src_msgId)
    {
        this.src_msgId = src_msgId;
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
