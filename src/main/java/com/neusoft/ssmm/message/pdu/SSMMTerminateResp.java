/*
 * Response counterpart of SSMMTerminate, with the same 12-byte header-only layout and command id
 * 0x80000002, which is the request's 0x00000002 with the top bit set.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class SSMMTerminateResp extends CMPP implements Serializable
{


    private static final long serialVersionUID = -7185991603410710977L;

    private CMPPHeader header;

    public SSMMTerminateResp()
    {
        reset();
    }

    private void reset()
    {
        this.header = new CMPPHeader();
        header.setPk_cmd(0x80000002);
        header.setPk_seq(CMPP.getSeq());
        // 12 is the whole message length, since nothing follows the header.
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
        this.reset();
        // Only the header is decoded; any bytes after the first 12 stay in the buffer for the
        // caller.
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
