/*
 * Splits the byte stream into frames that start with a 4-byte big-endian length, where the length
 * counts the whole frame including those 4 bytes. Partial data lives in a per-session Context
 * buffer stored as a session attribute, so a frame may arrive across several decode calls.
 * processBuffer picks processInputStream when the cache is empty, or processCombinedInputStream to
 * finish a cached frame first. Each complete frame goes to writeIfNormalMsg, which routes it by
 * its byte at index 7 either to a registered processor or to the decoder output. A length of 7 or
 * less clears the cache and closes the session.
 */
package com.neusoft.ssmm.transport;

import com.neusoft.ssmm.receive.IUnNormalTypeProcessor;

import java.util.HashMap;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title: 短信模块
 * Description:
 * </p>
 */
public class MinaDecoder implements ProtocolDecoder {

	/**
	 * Added to a negative signed byte to get its unsigned value, for example -1 becomes 255.
	 */
	private static final int COUNT_BYTE = 256;

	private static final Logger LOG = LoggerFactory.getLogger(MinaDecoder.class);

	
	/**
	 * 本地存储接收数据总长度数据位数
	 */
	private static final int TOTAL_LENTH_COUNT = 4;

	/**
	 * 接收数据命令字段位置
	 */
	private static final int COMMAND_ID_POSITION = 7;

	/**
	 * mina存储属性NAME
	 */
	private static final String CONTEXT = MinaDecoder.class.getName()
			+ ".context";

	/**
	 * 缓存区初始化长度
	 */
	private static final int CTX_BUFFER_ZERO = 0;

	private static final String MINA_DECODER_NAME = "[接收解析器]";

	private String name = MINA_DECODER_NAME;

	/**
	 * 缓存区无数据时的长度
	 */
	private static final int POOLEDBUFFER_ZERO_LEN = 0;

	/**
	 * 非正常类型处理器集合
	 */
	private HashMap<String, IUnNormalTypeProcessor> unNormalTypeTable;


	public MinaDecoder() {
	}

	public void dispose(IoSession session) throws Exception {
	}

	/**
	 * 本类核心处理方法
	 * 
	 * @param session
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	public void decode(IoSession session, ByteBuffer in, ProtocolDecoderOutput out)
			throws Exception {
		// 如果会话已关闭，清空缓存区，退出此轮处理
		if (null == session || session.isClosing()) {
			// On a closing session the cached partial frame is dropped and the new input is
			// ignored.
			ByteBuffer oldBuffer = getContext(session).getBuffer();
			if (null != oldBuffer) {
				oldBuffer.clear();
				oldBuffer.sweep();
			}
			return;
		}
		// 调用处理
		processBuffer(session, in, out);

	}

	/**
	 * 处理收到的数据，根据缓存区是否有数据选择处理方式
	 * 
	 * @param session
	 * @param input
	 * @param out
	 */
	private void processBuffer(IoSession session, ByteBuffer input,
			ProtocolDecoderOutput out) {
		try {

			// 新收到的包
			java.nio.ByteBuffer newBuffer = input.buf();
			Context ctx = getContext(session);

			// 缓存区数据长度
			int pooledLen = ctx.getBuffer().limit();
			// The cache's limit is its byte count, so a limit of 0 means no partial frame is
			// waiting.
			if (pooledLen == POOLEDBUFFER_ZERO_LEN) {
				processInputStream(ctx, newBuffer, out, session);
			} else {
				// 缓存区有数据的场合
				processCombinedInputStream(ctx, newBuffer, out, session);
			}
		} catch (Throwable t) {
			// Errors are logged and swallowed, so decoding stops for this call while the session
			// stays open.
			LOG.error(getName() + " 解析数据时异常!", t);
		}
	}


	/**
	 * 收到最新包，全部为新包
	 * 
	 * @param ctx
	 * @param in
	 * @param out
	 * @param session
	 */
	private void processInputStream(Context ctx, java.nio.ByteBuffer in,
			ProtocolDecoderOutput out, IoSession session) {

		if (null == in) {
			return;
		}

		// 收到的新信息长度
		int inLimit = in.limit() - in.position();

		// 从position位置处理，直到buffer结束
		while (in.hasRemaining()) {
			// 剩余数据长度到达TOTAL_LENTH_COUNT
			if (in.remaining() >= TOTAL_LENTH_COUNT) {
				// Peeks at the length field without moving the position, so the frame copied below
				// starts at the length bytes.
				int contentLenExceptLength = compileMsglength(in);
				if (!isValidMsgLength(contentLenExceptLength)) {
					// The length must exceed 7 so that index 7, the command byte read in
					// writeIfNormalMsg, exists in the frame.
					discardInvalidStream(ctx, in, session, contentLenExceptLength);
					return;
				}
				// 如果剩余数据长度足够 ，则处理。否则放入缓存区。
				if (inLimit >= contentLenExceptLength) {
					// Example: 30 bytes arrive and the first frame's length is 20. Those 20 bytes
					// go out, and the recursive call handles the remaining 10.
					byte[] msg = new byte[contentLenExceptLength];
					in.get(msg);
					writeIfNormalMsg(out, msg, session);

					// 如果此次请求数据未处理完，继续处理
					if (in.position() < in.limit()) {
						// The recursive call recomputes the remaining count from the new position.
						processInputStream(ctx, in, out, session);
					}
				} else {
					// An incomplete frame moves every remaining byte into the cache; put consumes
					// the input, which ends the loop.
					ctx.append(in);
				}
			} else {// 长度小于TOTAL_LENTH_COUNT时，全部放入缓存区
				// Fewer than 4 bytes cannot yet give a length, so they wait in the cache.
				ctx.append(in);
			}
		}
	}

	private int compileMsglength(java.nio.ByteBuffer in) {
		byte[] msgLengthBytes = new byte[TOTAL_LENTH_COUNT];
		in.get(msgLengthBytes);
		in.position(in.position() - TOTAL_LENTH_COUNT);
		// Example: bytes 00 00 01 2C give the hex string 0000012c, which is 300.
		return conversionBytes2Int(msgLengthBytes);
	}

	private boolean isValidMsgLength(int contentLen) {
		return contentLen > COMMAND_ID_POSITION;
	}

	private void discardInvalidStream(Context ctx, java.nio.ByteBuffer in,
			IoSession session, int contentLen) {
		LOG.error(getName() + " 收到非法消息长度[" + contentLen + "],丢弃缓存数据并关闭链路.");
		ctx.getBuffer().clear();
		ctx.getBuffer().limit(CTX_BUFFER_ZERO);
		// Moving the position to the limit consumes the rest of the input so that no caller loop
		// parses it.
		in.position(in.limit());
		session.close();
	}

	private int conversionBytes2Int(byte[] msgLengthBytes) {
		StringBuffer sb = new StringBuffer();
		for (int by : msgLengthBytes) {
			int temp = by;
			if (temp < 0) {
				temp = temp + COUNT_BYTE;
			}
			String intString = Integer.toHexString(temp);
			// 每个字节固定占两位十六进制
			if (intString.length() < 2) {
				sb.append('0');
			}
			sb.append(intString);
		}
		long value = Long.parseLong(sb.toString(), 16);
		// Values above Integer.MAX_VALUE, such as 80 00 00 00, return -1, which isValidMsgLength
		// then rejects.
		return value > Integer.MAX_VALUE ? -1 : (int) value;
	}

	/**
	 * 收到新包，有些已到缓存区，处理原则攒够完整消息包后在处理，否则继续缓存。
	 * 
	 * @param ctx
	 * @param in
	 * @param out
	 * @param session
	 */
	private void processCombinedInputStream(Context ctx, java.nio.ByteBuffer in,
			ProtocolDecoderOutput out, IoSession session) {

		// Counts only the bytes cached before this call; the limit arithmetic below assumes the
		// input starts at position 0.
		int pooledLen = ctx.getBuffer().limit();
		int inLimit = in.limit();

		// 累加缓存区和接收区为完整长度，否则继续缓存
		if (inLimit < TOTAL_LENTH_COUNT - pooledLen) {
			// Example: 1 cached byte plus 2 arriving bytes still cannot form a length, so all 3
			// wait.
			ctx.append(in);
			return;
		}

		// 如果缓存区有数据，需要补齐接收区的数据，补齐到TOTAL_LENTH_COUNT位
		if (pooledLen > POOLEDBUFFER_ZERO_LEN && pooledLen < TOTAL_LENTH_COUNT) {
			// Temporarily lowers the limit so append takes exactly enough bytes to make 4 cached
			// header bytes.
			in.limit(TOTAL_LENTH_COUNT - pooledLen);
			ctx.append(in);
			in.limit(inLimit);
		}

		// The cache's position is 0 after append, so the length is read from its first 4 bytes.
		int contentLen = compileMsglength(ctx.getBuffer().buf());
		if (!isValidMsgLength(contentLen)) {
			discardInvalidStream(ctx, in, session, contentLen);
			return;
		}

		// 累加缓存区和接收区为完整长度，否则继续缓存
		if (inLimit < contentLen - pooledLen) {
			ctx.append(in);
			return;
		}

		// 补齐其余缓存区数据
		in.limit(contentLen - pooledLen);
		// Example: 2 cached bytes, a frame length of 20 and 30 arriving bytes. The header top-up
		// takes 2 bytes, then the limit of 18 appends bytes 2 to 17, giving 20 cached bytes, and
		// 12 arriving bytes remain.
		ctx.append(in);
		in.limit(inLimit);

		// 处理这一个完整消息包，并删除缓存中次消息包
		byte[] msg = new byte[contentLen];
		ctx.getBuffer().get(msg);
		ctx.getBuffer().clear();
		// Emptying the cache means the leftover input is parsed as a fresh stream.
		ctx.getBuffer().limit(CTX_BUFFER_ZERO);

		writeIfNormalMsg(out, msg, session);

		// 继续处理接收区剩余数据
		this.processInputStream(ctx, in, out, session);
	}

	/**
	 * 写流
	 * @param out
	 * @param msg
	 * @param session
	 */
	private void writeIfNormalMsg(ProtocolDecoderOutput out, byte[] msg,
			IoSession session) {

		// Bytes are signed, so command values of 0x80 and above become negative table keys such as
		// "-128".
		int msgType = msg[COMMAND_ID_POSITION];

		// The table is keyed by the command value as a decimal string; a frame handled here never
		// reaches the decoder output, and the table must be set before the first frame arrives.
		if (unNormalTypeTable.containsKey(msgType + "")) {
			IUnNormalTypeProcessor processor = unNormalTypeTable.get(msgType
					+ "");
			processor.process(session, msg);
		} else {
			out.write(msg);
		}

	}

	/**
	 * 获取会话中存储的解码上下文，没有则创建
	 * 
	 * @param session
	 * @return
	 */
	private Context getContext(IoSession session) {
		// One context per session, created on first use, holds partial frames between decode
		// calls.
		Context ctx = (Context) session.getAttribute(CONTEXT);
		if (ctx == null) {
			ctx = new Context();
			session.setAttribute(CONTEXT, ctx);
		}
		return ctx;
	}

	public void finishDecode(IoSession session, ProtocolDecoderOutput out)
			throws Exception {
	}

	
	private class Context {
		private final ByteBuffer buf;

		private int matchCount = 0;

		private int overflowPosition = 0;

		private Context() {
			buf = ByteBuffer.allocate(512).setAutoExpand(true);
			// A limit of 0 marks the buffer as empty; auto-expand lets it grow past 512 bytes.
			buf.limit(CTX_BUFFER_ZERO);
		}

		public ByteBuffer getBuffer() {
			return buf;
		}

		public int getOverflowPosition() {
			return overflowPosition;
		}

		public int getMatchCount() {
			return matchCount;
		}

		public void setMatchCount(int matchCount) {
			this.matchCount = matchCount;
		}

		public void reset() {
			overflowPosition = 0;
			matchCount = 0;
		}

		public void append(java.nio.ByteBuffer in) {
			// Once overflowPosition is nonzero, input is counted and thrown away instead of being
			// cached.
			if (overflowPosition != 0) {
				discard(in);
			} else {
				// New bytes go after the cached ones, and resetting the position to 0 leaves the
				// cached data spanning 0 up to the limit.
				getBuffer().position(getBuffer().limit());
				getBuffer().put(in);
				getBuffer().position(CTX_BUFFER_ZERO);
			}
		}

		private void discard(java.nio.ByteBuffer in) {
			// The discard count saturates at Integer.MAX_VALUE instead of overflowing.
			if (Integer.MAX_VALUE - in.remaining() < overflowPosition) {
				overflowPosition = Integer.MAX_VALUE;
			} else {
				overflowPosition += in.remaining();
			}
			in.position(in.limit());
		}
	}

	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}

	public void setUnNormalTypeTable(HashMap<String, IUnNormalTypeProcessor> un_normal_type_table) {
		this.unNormalTypeTable = un_normal_type_table;
	}


}
