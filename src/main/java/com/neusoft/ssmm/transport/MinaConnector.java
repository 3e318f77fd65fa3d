/*
 * Runs one client TCP link over MINA. deployConncetor fetches the decoder and handler beans from
 * Spring and installs the codec filter; connect then opens the session, tags it with this
 * connector's name and starts a timer-driven link test. sendMsg and the timer task share
 * lastSendTime, so a test message goes out only after a full interval without traffic, and only
 * while the login flag set through ifLogin is true. disConnect closes the session, stops the
 * helper threads if logged in and cancels the timer. deployConncetor must run before connect,
 * because connect uses the handler and filter chain it prepares.
 */
package com.neusoft.ssmm.transport;

import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.main.shortMessage.SSMMThreadManagerImp;
import com.neusoft.ssmm.main.util.BaseTypeConvertor;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.main.util.SequenceidGenerator;
import com.neusoft.ssmm.message.pdu.SSMMActiveTest;
import com.neusoft.ssmm.receive.support.SendAndReceiveMsgTypeProcessor;

import java.net.SocketAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.CloseFuture;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.DefaultIoFilterChainBuilder;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title: 短信模块
 * Description:客户端连接器
 * </p>
 */
public class MinaConnector {

	private static final Logger LOG = LoggerFactory.getLogger(MinaConnector.class);

	private static final String MINA_CONNECTOR_NAME = "[客户端连接器]";

  private String name = MINA_CONNECTOR_NAME;

	/**
	 * 用于连接器标识，从mina的session里获取，便于处理close事件
	 */
	public static final String CONNECTOR_NAME = "connectorName";
	
	/**
	 * MINA Session
	 */
	private IoSession session;

	/**
	 * 编码器，目前只用作占位
	 */
	private final MinaEncoder encoder = new MinaEncoder();

	/**
	 * 编解码过滤器，由编码器和解码器组成
	 */
	private volatile ProtocolCodecFilter codecFileter = null;

	/**
	 * 解码器名字
	 */
	private static final String DECODE_NAME = "codec";

	/**
	 * 链路检测消息发送间隔
	 */
	private long activeTestInterval = 30L;

	/**
	 * 发送链路检测时相关信息
	 */
	private TimerTask activeTestExecutor;

	/**
	 * 空闲时间间隔次数因子
	 */
	private static final int ACTIVETEST_INTERVAL_TIMES = 10;

	/**
	 * Converts the configured interval, given in seconds, into the milliseconds that Timer and
	 * System.currentTimeMillis use.
	 */
	private static final long SECOND_TIME_1000 = 1000L;

	/**
	 * 最后消息发送时间
	 */
	private final AtomicLong lastSendTime = new AtomicLong(0L);

	/**
	 * 用于标识是否登录状态,初始化为false，指代未登录
	 */
	private final AtomicBoolean isLogin = new AtomicBoolean(false);

	/**
	 * 用于标识是否连接建立,初始化为false，指代未建立
	 */
	private final AtomicBoolean isConnect = new AtomicBoolean(false);

	/**
	 * Shared singleton: startAffiliatedThreads starts its thread, and disConnect stops it only
	 * when the login flag is set.
	 */
	private final SSMMThreadManagerImp threadManager;

	/**
	 * 链路检测定时器，每次连接时新建：断开时取消的定时器不能再用
	 */
	private Timer timer;

	/**
	 * IoHandler::MinaHandler
	 */
	private IoHandler handler;

	/**
	 * 解码器，从spring获取
	 */
	private ProtocolDecoder decoder;

	/**
	 * 连接器
	 */
	private final SocketConnector connector;

	/**
	 * 连接器配置
	 */
	private final SocketConnectorConfig config;

	/**
	 * 构造函数
	 */
	public MinaConnector(String name) {
        super();
        // connect stores this name on every session, and MinaHandler uses it as the key of the
        // reconnect table.
        this.name = name;
		connector = new SocketConnector();
		config = new SocketConnectorConfig();

		// 初始化MinaClient的线程管理器
		threadManager = SSMMThreadManagerImp.getInstance();
	}

	/**
	 * Sets the login flag read by the link-test task and by disConnect.
	 */
	public void ifLogin(boolean ifSucess) {
		isLogin.set(ifSucess);
	}

	public void ifConnect(boolean ifConnect) {
		isConnect.set(ifConnect);
	}

	public boolean isLogin() {
		return isLogin.get();
	}

	public boolean isConnect() {
		return isConnect.get();
	}

	/**
	 * Re-reads both beans on each call, but the codec filter is built only once, so after the
	 * first call it keeps the decoder fetched that first time.
	 */
	public void deployConncetor() {
		this.getBeanFromSpring();
		DefaultIoFilterChainBuilder filterChain = config.getFilterChain();
		// Removing the old entry first lets this method run again without adding a second filter
		// under the same name.
		if (filterChain.contains(DECODE_NAME)) {
			filterChain.remove(DECODE_NAME);
		}
		if (null == codecFileter) {
			synchronized (this) {
				codecFileter = new ProtocolCodecFilter(encoder, decoder);
			}
		}
		filterChain.addLast(DECODE_NAME, codecFileter);
	}

	protected void getBeanFromSpring() {
		SpringBootStrap springBootStrap = SpringBootStrap
				.getInstance();
		decoder = (ProtocolDecoder) springBootStrap.getBean("decoder");
		handler = (IoHandler) springBootStrap.getBean("handler");
	}

	public boolean connect(SocketAddress address) {
		// A session that exists but is no longer connected is simply replaced; only a live one
		// must be closed with disConnect first.
		if (session != null && session.isConnected()) {
			throw new IllegalStateException(
					"Already connected. Disconnect first.");
		}

		try {
			ConnectFuture connectFuture = this.connector.connect(address,
					handler, this.config);
			// Blocks until the attempt finishes; on failure the method returns false before any
			// timer is created.
			connectFuture.join();
			
			if(!connectFuture.isConnected())
				return false;
			
			this.session = connectFuture.getSession();
			// 将MinaConnector的名称存入session的Attribute中，便于处理close事件
			this.session.setAttribute(CONNECTOR_NAME, getName());

			this.isConnect.set(true);
			// The timer starts only once a session exists, and each connect creates a new Timer.
			createActiveTestThread();

		} catch (Throwable t) {
			// Any failure, including a non-numeric interval in the configuration, is logged and
			// reported as false.
			LOG.error(getName() + "与服务器建立连接时异常！", t);
			return false;
		}

		return true;
	}

	private void createActiveTestThread() {
    	LOG.info(getName() + "链路检测进程准备启动");
		//间隔时间 单位按照秒为单位换算为毫秒
		activeTestInterval = Long.parseLong(LoadConfigFile.getInstance().getActive_test_interval());
		// Example: a configured value of 30 gives a 30000 ms first delay and quiet threshold, and
		// a period of 30000 / 10 = 3000 ms. The link is therefore checked ten times per interval,
		// and a test is sent once 30000 ms pass with no send. A value of 0 gives a period of 0,
		// which scheduleAtFixedRate rejects with IllegalArgumentException; connect then returns
		// false.
		final long activeTestInvervalTime = activeTestInterval*SECOND_TIME_1000;
		activeTestExecutor = new ActiveTestExecutor(Long.parseLong(LoadConfigFile.getInstance().getActive_test_interval())*SECOND_TIME_1000);
		timer = new Timer();
		timer.scheduleAtFixedRate(activeTestExecutor, activeTestInvervalTime,activeTestInvervalTime/ACTIVETEST_INTERVAL_TIMES);
	}

	//启动另一线程用来辅助本次链路维护服务
	public void startAffiliatedThreads(){
		threadManager.startThread();
	}

	/**
	 * Always returns true. The session is cleared even if close did not finish, so a later connect
	 * is not blocked by it.
	 */
	public boolean disConnect() {

		if (session != null) {
			CloseFuture future = session.close();
			future.join();
			if (future.isClosed()) {
				LOG.info(getName()+"已经断开连接！");
			}
		}
		session = null;

		// 关闭辅助线程（只有登录成功的连接启动过）
		if (isLogin.get()) {
			threadManager.logoutThread();
		}
		if (timer != null) {
			// A cancelled Timer cannot take new tasks, which is why createActiveTestThread builds
			// a fresh one on every connect.
			timer.cancel();
		}

		return true;
	}

	/**
	 * Drops the message without error when not connected. Otherwise it writes the raw bytes
	 * without waiting for completion, then stamps lastSendTime so the link test treats the link as
	 * active.
	 */
	public void sendMsg(byte[] bytes) {

		if(!isConnect.get()) {
			return;
		}

		LOG.info(getName() + " 发送消息:" + BaseTypeConvertor.bytes2String(bytes));
		session.write(ByteBuffer.wrap(bytes));
		this.lastSendTime.set(System.currentTimeMillis());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 链路检测
	 */
	private final class ActiveTestExecutor extends TimerTask {

		/**
		 * Quiet period in milliseconds that must pass since the last send before a test message
		 * goes out.
		 */
		private long interval = 0L;

		private ActiveTestExecutor(long interval) {
			this.interval = interval;
		}

		@Override
		public void run() {
			long currentSysTime = System.currentTimeMillis() ;
			// Example: with a 30000 ms interval and a last send at 100000, a check at 129000 does
			// nothing, and a check at 130000 sends.
			if ((currentSysTime - lastSendTime.get()) >= interval) {
				try {
					sendActiveTest();
					
					// The stamp is reset even when sendActiveTest returned early because the link
					// was not logged in, so the next attempt waits another full interval.
					lastSendTime.set(System.currentTimeMillis());
					Thread.sleep(10L);
				} catch (Throwable t) {
					// Catching here keeps exceptions out of the Timer thread, which would
					// otherwise die and stop every later check.
					LOG.error(getName() + "发送链路包时异常,不再发送.", t);
				}
			}
		}
		
		

		/**
		 * 发送链路检测消息
		 * @throws LimitFullException 
		 */
		private void sendActiveTest() throws LimitFullException {
			
			// Nothing is sent without a session, while it is closing, or before login.
			if (null == session || session.isClosing() || !isLogin.get()) {
				return;
			}
			
			LOG.info(getName() + " 当前链路在[" + interval + "]时间内未发送消息,开始发送链路检测消息.");
			SSMMActiveTest ssmmActiveTest = new SSMMActiveTest();
			// Header fields and a new sequence id are set on the message object, and then only its
			// body buffer is handed to the send processor.
			ssmmActiveTest.getHeader().setPk_len(12);
			ssmmActiveTest.getHeader().setPk_cmd(8);
			ssmmActiveTest.getHeader().setPk_seq(SequenceidGenerator.getInstance().next());
			SendAndReceiveMsgTypeProcessor.sendAndReceiveMsgType(session, ssmmActiveTest.getBody().getBuffer(),0);
		}

	}

	public void setActiveTestInterval(long activeTestInterval) {
		// connect overwrites this value from the configuration file in createActiveTestThread, so
		// a value set here lasts only until the next connect.
		this.activeTestInterval = activeTestInterval;
	}

	/**
	 * Both methods are empty, so encode writes nothing to its output.
	 */
	private static final class MinaEncoder implements ProtocolEncoder {

		@Override
		public void dispose(IoSession session) throws Exception {
		}

		@Override
		public void encode(IoSession session, Object message,
				ProtocolEncoderOutput out) throws Exception {
		}

	}

	public SocketConnector getConnector() {
		return this.connector;
	}

	public void setHandler(IoHandler handler) {
		this.handler = handler;
	}

	public IoSession getSession() {
		return session;
	}

}
