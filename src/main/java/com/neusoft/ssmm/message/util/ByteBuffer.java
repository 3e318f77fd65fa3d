/*
 * Every change replaces the whole array. An append copies the old bytes into a longer array and a
 * remove copies the rest into a shorter one, so building or parsing a PDU field by field copies
 * the array once per field.
 */
package com.neusoft.ssmm.message.util;

import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Growable byte array: append writes at the end, remove reads from the front (big-endian).
 */
public class ByteBuffer implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] buffer;

	public ByteBuffer() {
		buffer = new byte[0];
	}

	public ByteBuffer(byte[] buffer) {
		// A given array is kept, not copied, and getBuffer returns that same array; null becomes
		// an empty array.
		this.buffer = buffer == null ? new byte[0] : buffer;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer == null ? new byte[0] : buffer;
	}

	public void appendByte(byte data) {
		appendBytes(new byte[] { data });
	}

	public void appendBytes(byte[] data) {
		if (data != null) {
			// A null here appends nothing, unlike appendBytes(null, n), which writes n zero bytes.
			appendBytes(data, data.length);
		}
	}

	/**
	 * Appends exactly n bytes: data cut to n or padded with zero bytes; null gives n zero bytes.
	 */
	public void appendBytes(byte[] data, int n) {
		// A negative n throws NegativeArraySizeException before the buffer changes.
		byte[] grown = new byte[buffer.length + n];
		System.arraycopy(buffer, 0, grown, 0, buffer.length);
		if (data != null) {
			System.arraycopy(data, 0, grown, buffer.length, Math.min(n, data.length));
		}
		buffer = grown;
	}

	public void appendInt(int data) {
		// Most significant byte first: 0x01020304 goes out as 01 02 03 04.
		appendBytes(new byte[] { (byte) (data >>> 24), (byte) (data >>> 16), (byte) (data >>> 8), (byte) data });
	}

	public void appendLong(long data) {
		appendInt((int) (data >>> 32));
		appendInt((int) data);
	}

	public void appendString(String data, int n) {
		// Uses the platform default charset, so a text cut at n can end inside a multi-byte
		// character.
		appendBytes(data == null ? null : data.getBytes(), n);
	}

	public void appendBuffer(ByteBuffer data) {
		if (data != null) {
			appendBytes(data.getBuffer());
		}
	}

	public byte removeByte() throws NotEnoughDataInByteBufferException {
		return removeBytes(1)[0];
	}

	public int removeInt() throws NotEnoughDataInByteBufferException {
		// The unsigned value is narrowed back: FF FF FF FF decodes to 4294967295 and becomes -1,
		// the int that appendInt wrote.
		return (int) ByteData.decodeUnsigned(removeBytes(4), 4);
	}

	public long removeLong() throws NotEnoughDataInByteBufferException {
		return ByteData.decodeUnsigned(removeBytes(8), 8);
	}

	public ByteBuffer removeBuffer(int n) throws NotEnoughDataInByteBufferException {
		return new ByteBuffer(removeBytes(n));
	}

	/**
	 * Decodes n bytes, dropping the zero bytes that pad the field.
	 */
	public String removeString(int n, String charset)
			throws NotEnoughDataInByteBufferException, UnsupportedEncodingException {
		byte[] data = removeBytes(n);
		int length = n;
		// Only trailing zero bytes are dropped: "AB" written in 4 bytes reads back as "AB", while
		// a zero inside the text stays.
		while (length > 0 && data[length - 1] == 0) {
			length--;
		}
		return new String(data, 0, length, charset);
	}

	private byte[] removeBytes(int n) throws NotEnoughDataInByteBufferException {
		// The check runs before any copying, so a failed read leaves the buffer as it was.
		if (n > buffer.length) {
			throw new NotEnoughDataInByteBufferException(n + " bytes wanted, " + buffer.length + " left");
		}
		byte[] head = new byte[n];
		byte[] rest = new byte[buffer.length - n];
		System.arraycopy(buffer, 0, head, 0, n);
		System.arraycopy(buffer, n, rest, 0, rest.length);
		buffer = rest;
		return head;
	}
}
