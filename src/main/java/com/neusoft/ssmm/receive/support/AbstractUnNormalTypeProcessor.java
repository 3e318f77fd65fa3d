/*
 * Base for processors that dispatch a message on its command id. process copies bytes 4 to 7 of
 * the message and passes them, with the session and the full message, to the subclass hook. The
 * hook matches the id with compareTwoBytes and logs unknown messages through bytes2String.
 */
package com.neusoft.ssmm.receive.support;

import com.neusoft.ssmm.receive.IUnNormalTypeProcessor;

import org.apache.mina.common.IoSession;

public abstract class AbstractUnNormalTypeProcessor implements IUnNormalTypeProcessor {

	protected String name = "";
	
	protected static final int COMMAND_ID_POSITION = 4;
	
	protected static final int COMMAND_ID_COUNT = 4;
	
	protected static final int COMMAND_ID_START_POSITION = 0;
	
	protected static final int COMMAND_ID_LASTPOSITION_IN_MSG = 7;
	
	protected static final int MAX_BYTE = 256;
	
	protected static final int RADIX_16 = 16;
	
	public boolean compareTwoBytes(byte[] master, byte[] viceData) {
		// Walks master from its last index down to 0, so viceData must be at least as long as
		// master; an empty master matches anything.
		for (int i = master.length; i > 0;) {
			if (master[--i] != viceData[i]) {
				return false;
			}
		}
		return true;
	}
	
	public void process(IoSession session, byte[] msg) {
		byte[] commandId = new byte[COMMAND_ID_COUNT];
		// A message shorter than 8 bytes makes this copy throw.
		System.arraycopy(msg, COMMAND_ID_POSITION, commandId, COMMAND_ID_START_POSITION, COMMAND_ID_COUNT);
		validateMstTypeAndProcess(session, msg, commandId);
	}
	
	/**
	 * 校验消息是哪种类型的消息,并且处理
	 * @param session
	 * @param msg
	 * @param commandId
	 */
	protected abstract void validateMstTypeAndProcess(IoSession session,byte[] msg, byte[] commandId);
	
	protected String bytes2String(byte[] buffer) {
		StringBuffer buf = new StringBuffer();
		for (byte b : buffer) {
			int tempInt = b;
			// Bytes are signed, so 256 is added to negative ones: -128 becomes 128 and prints as
			// "80". Digits are not padded, so 0x05 prints as "5".
			if (b < 0) {
				tempInt += MAX_BYTE;
			}
			buf.append(Integer.toString(tempInt, RADIX_16));
		}
		return buf.toString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
