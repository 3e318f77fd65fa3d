/*
 * Writes and reads the 12-byte start of every PDU as three big-endian ints in a fixed order.
 * setBody consumes them from the front of the given buffer.
 */
package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.util.ByteBuffer;

import java.io.Serializable;

/**
 * 消息头
 * 
 * 消息结构： Total_Length Command_Id Sequence_Id
 */
public class CMPPHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pk_len;

	private int pk_cmd;

	private int pk_seq;

	public ByteBuffer getBody() {
		ByteBuffer b = new ByteBuffer();
		b.appendInt(pk_len);
		b.appendInt(pk_cmd);
		b.appendInt(pk_seq);
		return b;
	}

	public void setBody(ByteBuffer buffer) throws NotEnoughDataInByteBufferException {
		// With fewer than 12 bytes, the read stops at the first field that is short, and the
		// fields before it keep their new values.
		pk_len = buffer.removeInt();
		pk_cmd = buffer.removeInt();
		pk_seq = buffer.removeInt();
	}

	public int getPk_len() {
		return pk_len;
	}

	public void setPk_len(int pk_len) {
		this.pk_len = pk_len;
	}

	public int getPk_cmd() {
		return pk_cmd;
	}

	public void setPk_cmd(int pk_cmd) {
		this.pk_cmd = pk_cmd;
	}

	public int getPk_seq() {
		return pk_seq;
	}

	public void setPk_seq(int pk_seq) {
		this.pk_seq = pk_seq;
	}
}
