/*
 * Builds the login request. The constructor fixes Command_Id 1 and the 39-byte length, because
 * every field has a fixed width. Callers set the source address, secret, version and timestamp.
 * getBody then serializes them after the header and computes the authenticator from those values
 * at call time.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.message.util.ByteBuffer;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 连接请求
 * 
 * 消息结构： Header Source_Addr AuthenticatorSource Version Timestamp
 */
public class SSMMConnect extends CMPP implements Serializable {

	private static final long serialVersionUID = 1L;

	private CMPPHeader header;

	private String sourceAddr; // 企业代码

	private String password; // 共享密钥

	private short version; // 版本

	private long timeStamp; // MMDDHHMMSS

	public SSMMConnect() {
		header = new CMPPHeader();
		header.setPk_cmd(1);
		// 12 header + 6 Source_Addr + 16 AuthenticatorSource + 1 Version + 4 Timestamp = 39.
		header.setPk_len(12 + 6 + 16 + 1 + 4);
		sourceAddr = "";
		password = "";
	}

	public ByteBuffer getBody() {
		// Each call draws a new Sequence_Id, so serializing the same object twice gives two
		// different ones.
		header.setPk_seq(CMPP.getSeq());
		ByteBuffer b = new ByteBuffer();
		b.appendBytes(header.getBody().getBuffer());
		b.appendString(sourceAddr, 6);
		b.appendBytes(getAuthenticatorSource(), 16);
		b.appendByte((byte) version);
		// MMDDHHMMSS is at most 1231235959, which is below 2147483647, so the int cast keeps the
		// value.
		b.appendInt((int) timeStamp);
		return b;
	}

	/**
	 * MD5(Source_Addr + 9 zero bytes + shared secret + timestamp as 10 digits).
	 */
	private byte[] getAuthenticatorSource() {
		ByteBuffer b = new ByteBuffer();
		b.appendBytes(sourceAddr.getBytes());
		// A null array with a count writes that many zero bytes, here nine.
		b.appendBytes(null, 9);
		b.appendBytes(password.getBytes());
		// Ten digits with leading zeros: 123456789 becomes "0123456789".
		b.appendBytes(String.format("%010d", timeStamp).getBytes());
		try {
			return MessageDigest.getInstance("MD5").digest(b.getBuffer());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public CMPPHeader getHeader() {
		return header;
	}

	public void setHeader(CMPPHeader header) {
		this.header = header;
	}

	public String getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(String sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public short getVersion() {
		return version;
	}

	public void setVersion(short version) {
		this.version = version;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
