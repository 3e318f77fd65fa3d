/*
 * Holds the reply to a connect request: a header, a status, a 16-byte authenticator and a one-byte
 * version. getBody and setBody walk these fields in the same order, and both switch the width of
 * the status field on GlobalConfigConstants.VERSION. A body is therefore 12 + 1 + 16 + 1 = 30
 * bytes under VERSION20 and 12 + 4 + 16 + 1 = 33 bytes under VERSION30. No header values are set
 * here; they come from setHeader or from parsed bytes.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.message.util.ByteData;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 连接请求返回包
 * 
 * 消息结构： Header Status ISMGAuthenticator Version
 */
public class SSMMConnectResp extends CMPP implements Serializable {

    private static final long serialVersionUID = 3773770404678420588L;

    private CMPPHeader header;

    private int status; // 状态

    private byte[] auth; // 鉴别码

    private short version; // 版本

    public SSMMConnectResp() {
        reset();
    }

    private void reset() {
        header = new CMPPHeader();
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            status = 0;
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            status = 0;
        }
        version = 0;
        // auth stays null until setAuth or setBody supplies the authenticator.
        auth = null;
    }

    public ByteBuffer getBody() {
        ByteBuffer b = new ByteBuffer();
        b.appendBytes(getHeader().getBody().getBuffer());
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            b.appendByte(ByteData.encodeUnsigned((short) status));
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            b.appendInt(getStatus());
        }
        // appendBytes is given a count of 16, the same fixed authenticator width that setBody
        // removes.
        b.appendBytes(getAuth(), 16);
        b.appendByte(ByteData.encodeUnsigned(version));
        return b;
    }

    public void setBody(ByteBuffer buffer) throws NotEnoughDataInByteBufferException, UnsupportedEncodingException {
        reset();
        header.setBody(buffer.removeBuffer(12));
        if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION20) {
            setStatus(buffer.removeByte());
        } else if (GlobalConfigConstants.VERSION == GlobalConfigConstants.VERSION30) {
            setStatus(buffer.removeInt());
        }
        // The authenticator is read only after the status field, so it starts at offset 13 under
        // VERSION20 and at offset 16 under VERSION30.
        setAuth(buffer.removeBuffer(16).getBuffer());
        setVersion(buffer.removeByte());
    }

    public byte[] getAuth() {
        return auth;
    }

    public void setAuth(byte[] authenticator) {
        this.auth = authenticator;
    }

    public CMPPHeader getHeader() {
        return header;
    }

    public void setHeader(CMPPHeader header) {
        this.header = header;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }
}
