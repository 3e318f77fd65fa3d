/*
 * Builds the reply to a cancel request and parses received replies. The size of the success field
 * is chosen by GlobalConfigConstants.VERSION: one unsigned byte under VERSION20, four bytes under
 * VERSION30. setValues copies the request's sequence and sets command 0x80000007. getBody and
 * setBody branch on the same version check, so the layout they write and read matches the declared
 * length.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.message.util.ByteData;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 取消短信返回包
 * 
 * 消息结构： Header Successid
 * 
 */
public class SSMMCancelResp extends CMPP implements Serializable {

    private static final long serialVersionUID = 8227788239321103209L;

    private CMPPHeader header;

    private int successId;

    public SSMMCancelResp(SSMMCancel cancel) {
        reset();
        setValues(cancel);
    }

    private void reset() {
        header = new CMPPHeader();
        successId = 0;
    }

    private void setValues(SSMMCancel cancel) {
        this.getHeader().setPk_cmd(0x80000007);
        // The length is 12 header bytes plus the success field: 12 + 1 = 13 under VERSION20 and 12
        // + 4 = 16 under VERSION30. If VERSION matches neither, no length is set here and getBody
        // writes only the header.
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            this.getHeader().setPk_len(13);
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            this.getHeader().setPk_len(16);
        }
        this.getHeader().setPk_seq(cancel.getHeader().getPk_seq());
        // A newly built reply carries a success value of 0.
        setSuccessId(0);
    }

    public ByteBuffer getBody() {
        ByteBuffer b = new ByteBuffer();
        b.appendBytes(getHeader().getBody().getBuffer());
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            // The int is narrowed to a short and then encoded as one unsigned byte, so only values
            // 0 to 255 are written unchanged.
            b.appendByte(ByteData.encodeUnsigned((short) successId));
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            b.appendInt(getSuccessId());
        }
        return b;
    }

    public void setBody(ByteBuffer buffer) throws NotEnoughDataInByteBufferException, UnsupportedEncodingException {
        reset();
        header.setBody(buffer.removeBuffer(12));
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            setSuccessId(buffer.removeByte());
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            setSuccessId(buffer.removeInt());
        }
    }

    public CMPPHeader getHeader() {
        return header;
    }

    public void setHeader(CMPPHeader header) {
        this.header = header;
    }

    public int getSuccessId() {
        return successId;
    }

    public void setSuccessId(int successId) {
        this.successId = successId;
    }
}
