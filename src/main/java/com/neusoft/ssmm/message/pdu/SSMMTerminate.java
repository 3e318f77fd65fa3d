/*
 * Builds a terminate request that is only a 12-byte header, with command id 0x00000002 and a
 * sequence number taken from CMPP.getSeq. getBody writes just that header, and setBody replaces it
 * with 12 bytes read from a buffer.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class SSMMTerminate extends CMPP implements Serializable
{

    private static final long serialVersionUID = -6994228033236126856L;

    private CMPPHeader header;

    public SSMMTerminate()
    {
        reset();
    }

    private void reset()
    {
        this.header = new CMPPHeader();
        header.setPk_cmd(0x00000002);
        header.setPk_seq(CMPP.getSeq());
        header.setPk_len(12);
    }

    public ByteBuffer getBody()
    {
        ByteBuffer b = new ByteBuffer();
        // append header information
        b.appendBytes(this.getHeader().getBody().getBuffer());// header

        return b;
    }

    public void setBody(ByteBuffer buffer)
            throws NotEnoughDataInByteBufferException, UnsupportedEncodingException
    {
        // reset calls CMPP.getSeq once more here even though the header is then overwritten from
        // the buffer.
        this.reset();

        this.header.setBody(buffer.removeBuffer(12));// header
    }

    public CMPPHeader getHeader()
    {
        return header;
    }

    public void setHeader(CMPPHeader header)
    {
        this.header = header;
    }

}
