package com.neusoft.ssmm.service;

import com.neusoft.ssmm.cache.support.ExecutorCacheProxy;
import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.main.util.DateUtil;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.pdu.SSMMConnect;
import com.neusoft.ssmm.message.pdu.SSMMConnectResp;
import com.neusoft.ssmm.message.pdu.SSMMTerminate;
import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.transport.ExceptionObservable;
import com.neusoft.ssmm.transport.MinaConnector;
import com.neusoft.ssmm.transport.ObserverBean;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.common.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observes the shared "observable" bean. Keeps the connector map and keysList holding the same
 * names, and drives login, timed re-login and logout of each link.
 */
public class ConnectorManager implements Observer {

	private static final Logger LOG = LoggerFactory
			.getLogger(ConnectorManager.class);
	private static final String CONNECTOR_MANAGER_NAME = "[连接管理]";
	private String name = CONNECTOR_MANAGER_NAME;
	// 所有连接，按连接名索引
	public ConcurrentHashMap<String, MinaConnector> connectors;
	/**
	 * Static, so every instance shares it. The round-robin index runs over this list, so its names
	 * must match the keys of connectors. Copy-on-write, because the re-login and observer threads
	 * change it while logins and lookups read it.
	 */
	private static final CopyOnWriteArrayList<String> keysList = new CopyOnWriteArrayList<String>();
	// 无保证顺序
	private static final Map<String, Object> reconnectorsName = new ConcurrentHashMap<String, Object>();
	private static final String MINA_CONNECTOR_NAME = "[客户端连接器]";

	private final LoadConfigFile loadConfig = LoadConfigFile.getInstance();
	private static final String LOGIN_NAME_SIGN = "LOGIN";
	public static final String CONNECTOR_NAME = "connectorName";
	private SocketAddress serverAddress = null;
	// 登录消息模板
	private SSMMConnect loginMsg;
	// 配置的连接数
	private int connectorCount = 0;
	private long waitSubmitTimeOut = 30000;
	private long resendInterval = 30000;
	private final AtomicInteger keysPosition = new AtomicInteger(0);
	private static final int KEYS_POSITION_ZERO = 0;
	private final AtomicInteger faildCount = new AtomicInteger(0);
	private static boolean reloginFlag = false;
	private static boolean logoutFlag = true;
	private static final Map<String, Object> cacheMap = new HashMap<String, Object>();

	/**
	 * Must run after Spring has started, because it looks up the "observable" bean. Non-numeric
	 * config values throw NumberFormatException.
	 */
	public void init() {
		// 取监听
		SpringBootStrap springBootStrap = SpringBootStrap.getInstance();
		ExceptionObservable observable = (ExceptionObservable) springBootStrap
				.getBean("observable");
		observable.addObserver(this);

		connectorCount = Integer.parseInt(loadConfig.getConnect_Count());
		resendInterval = Integer.parseInt(loadConfig.getReconnect_interval());
		waitSubmitTimeOut = Integer.parseInt(loadConfig
				.getWait_submit_rsp_timeout());
		// The config values are in seconds. For example, 30 becomes 30000 ms.
		resendInterval = resendInterval * 1000;
		waitSubmitTimeOut = waitSubmitTimeOut * 1000;

	}

	public ResultBean getConnectStatus() {

		ResultBean bean = new ResultBean();
		// Counts the links logged in: a failed login leaves its name listed.
		int count = 0;
		for (MinaConnector connector : connectors.values()) {
			if (connector.isLogin()) {
				count++;
			}
		}
		bean.setCount(count);

		return bean;
	}

	/**
	 * Synchronized because the private login calls wait(), which needs this monitor. wait()
	 * releases it, so update() can enter synchronized(this) and notify.
	 */
	public synchronized int login(SSMMConnect msg, int version) {

		try {
			// Entries left by an earlier logout would stop the new links' drops from being
			// handled, and its flag their re-login, also for a link closed before the first one
			// logs in (the link of a failed login).
			reconnectorsName.clear();
			logoutFlag = true;
			loginMsg = createNewMsg(msg);
			initConnector();
			// 进行连接前对目标地址的设置
			createAdderess(version);

			int successCount = createConnectorsAndThreads();
			if (successCount == 0) {
				LOG.error(this.getName() + "所有的连接建立不成功!");
				return 1;
			}
			LOG.info(this.getName() + " 初始化成功"
					+ "，目前建立的连接数：[" + successCount + "].");
		} catch (Throwable t) {
			LOG.error(this.getName() + " ERROR!", t);
			return 1;
		}
		return 0;
	}

	public synchronized int logout() {

		try {
			// Cleared first so the RELOGIN loop in update() stops rebuilding links that are being
			// shut down.
			logoutFlag = false;
			@SuppressWarnings("unchecked")
			SSMMTerminate disConnector = new SSMMTerminate();
			// The copy-on-write list's iterator is a snapshot, so removeIdleConnector can remove
			// names from keysList while the loop runs.
			Iterator<String> iterator = keysList.iterator();
			while (iterator.hasNext()) {
				MinaConnector connector = connectors.get(iterator.next());
				connector.sendMsg(disConnector.getBody().getBuffer());
				this.removeIdleConnector(connector.getName());
			}

			// 转存缓存中的消息
			for (String cacheName : GlobalConfigConstants.CACHE_ALL_NAMES) {
				// Each cache name needs an ExecutorCacheProxy in cacheMap. A missing one throws,
				// and logout returns 1.
				ExecutorCacheProxy executorCacheProxy = (ExecutorCacheProxy) this
						.getCacheMap().get(cacheName);
				executorCacheProxy.setWork(false);
				executorCacheProxy.storedCacheLogoutList();
			}

		} catch (Throwable t) {
			LOG.error(this.getName() + "登出过程中发生异常!", t);
			return 1;
		}
		return 0;
	}

	private void initConnector() {

		// Zero is rejected here. A negative count creates no connectors and does not throw.
		if (connectorCount == 0) {

			throw new IllegalArgumentException("请初始化连接数!");
		}

		for (int i = 0; i < connectorCount; i++) {
			createConnector(MINA_CONNECTOR_NAME + i);
		}
	}

	/**
	 * Adds the name to both the map and the list. A name still in keysList (a failed login leaves
	 * it there) is removed first, so it is listed once.
	 */
	private void createConnector(String connectorName) {
		MinaConnector connector = new MinaConnector(connectorName);
		connector.deployConncetor();
		connectors.put(connectorName, connector);
		keysList.remove(connectorName);
		keysList.add(connectorName);

	}

	private void createAdderess(int version) {

		String serverIp = loadConfig.getIp();
		// Version 48 uses the ver3 port and 32 uses the ver2 port. Any other value throws, and
		// login returns 1.
		if (version == GlobalConfigConstants.VERSION30) {
			serverAddress = new InetSocketAddress(serverIp,
					Integer.parseInt(loadConfig.getVer3Port()));
		} else if (version == GlobalConfigConstants.VERSION20) {
			serverAddress = new InetSocketAddress(serverIp,
					Integer.parseInt(loadConfig.getVer2Port()));
		} else {

			throw new IllegalArgumentException(this.getName() + " 版本号错误!");
		}
	}

	// 轮询确定当前使用的连接器，返回MinaConnector实例
	public MinaConnector getOrderConnector() {
		// Increments before reading. With 3 connectors the indices run 1, 2, 0, 1, 2, 0.
		int newPosition = keysPosition.incrementAndGet();
		// Bounded by the same copy of the list that it indexes, so a name removed meanwhile
		// cannot put the index out of range.
		Object[] keys = keysList.toArray();
		if (newPosition >= keys.length) {
			keysPosition.set(KEYS_POSITION_ZERO);
			newPosition = KEYS_POSITION_ZERO;
		}
		return connectors.get(keys[newPosition]);
	}

	public MinaConnector getOrderConnector(String connectorName) {
		try {
			Iterator iters = keysList.iterator();
			while (iters.hasNext()) {
				String name = (String) iters.next();
				if (name.equals(connectorName)) {
					return connectors.get(connectorName);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	// 根据初始化的连接数产生对应的连接，并产生生成线程组
	private int createConnectorsAndThreads() {

		int successCount = 0;
		// Walks a snapshot of the names: while this loop waits for a login, a failed link's
		// delayed re-login moves that link's name to the end of the list.
		for (String connectorName : keysList) {
			if (connectThenCreateRelatedThreads(connectorName, true)) {
				LOG.info(this.getName() + "连接[" + connectorName + "]建立成功！");
				successCount++;
			}
		}
		return successCount;
	}

	/**
	 * ifReLogin=false stops a failed attempt from starting another retry thread.
	 */
	private boolean connectThenCreateRelatedThreads(String name,
			boolean ifReLogin) {

		MinaConnector minaConnector = connectors.get(name);
		if (minaConnector.connect(serverAddress)) {
			if (0 == login(minaConnector, ifReLogin, name)) {
				return true;
			}
		}
		return false;
	}

	// 登录过程，返回1：失败
	private int login(MinaConnector connector, boolean ifReLogin,
			String connectorName) {

		boolean hasFailed = false;
		int successCount = 0;
		// A connector that is already logged in counts as a success, and no message is sent.
		if (connector.isLogin())
			return 0;
		SSMMConnect newMsg = createNewMsg(loginMsg);
		connector.sendMsg(newMsg.getBody().getBuffer());
		try {
			// update() wakes every waiting login on any status-0 response, so this waits again
			// until its own connector is logged in or the timeout has passed. Either way the result
			// is judged by isLogin().
			long left = waitSubmitTimeOut;
			long end = System.currentTimeMillis() + left;
			while (!connector.isLogin() && left > 0) {
				wait(left);
				left = end - System.currentTimeMillis();
			}
			if (connector.isLogin()) {
				successCount++;
				connector.startAffiliatedThreads();
				// 重置重登标识和登出标识
				reloginFlag = false;
				logoutFlag = true;

				// A value of false marks this name as reconnected, so update() or
				// reCreateExceptionConnectorRemoveIdle can drop the entry.
				if(reconnectorsName.get(connectorName) != null){
					((AtomicBoolean) reconnectorsName.get(connectorName))
							.set(false);
				}
				LOG.info(this.getName() + "启动附属线程完毕.");
			}
		} catch (InterruptedException e) {
			LOG.error(this.getName() + "在指定时间内未得到应答,该连接的登录延后重新执行.");
			hasFailed = true;
		}

		if (!connector.isLogin()) {
			LOG.error(this.getName() + " 连接:" + connector.getName()
					+ " 与服务端连接不成功,该连接的登录延后重新执行.");
			hasFailed = true;
		}
		if (hasFailed && ifReLogin) {
			reconnectIfLoginFailed(connector, loginMsg);
		}
		return successCount > 0 ? 0 : 1;
	}

	/**
	 * Copies only the source address, password and version. Each attempt gets the current
	 * timestamp.
	 */
	private SSMMConnect createNewMsg(SSMMConnect msg) {
		SSMMConnect newMsg = new SSMMConnect();
		newMsg.setSourceAddr(msg.getSourceAddr());
		newMsg.setPassword(msg.getPassword());
		newMsg.setVersion(msg.getVersion());
		newMsg.setTimeStamp(DateUtil.get_currentTime());
		return newMsg;
	}

	private void reconnectIfLoginFailed(MinaConnector connector, SSMMConnect msg) {

		ReCreateConnectorRunnable reCreateConnector = new ReCreateConnectorRunnable(
				connector, msg);
		Thread thread = new Thread(reCreateConnector);
		thread.start();

	}

	public class ReCreateConnectorRunnable implements Runnable {

		private MinaConnector connector;
		private SSMMConnect msg;

		public ReCreateConnectorRunnable(MinaConnector connector,
				SSMMConnect msg) {

			this.connector = connector;
			this.msg = msg;
		}

		/**
		 * Runs on its own thread, so a failed login does not block the caller. It holds the
		 * monitor the login's wait needs, and the rebuild ends with a sleep of resendInterval. A
		 * connector a later login has replaced is left to that login.
		 */
		public void run() {
			LOG.info(getName() + "定时执行未成功登录的连接任务开始.");

			try {
				synchronized (ConnectorManager.this) {
					if (connectors.get(connector.getName()) == connector) {
						reCreateConnectorRemoveIdle(connector.getName());
					}
				}
			} catch (Throwable t) {
				LOG.error(getName() + "定时登录未登录的连接任务时异常:", t);
			}
		}
	}

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	// 异常观察者：处理重连、登录应答和登出事件
	public void update(Observable o, Object arg) {
		try {
			if (arg instanceof ObserverBean) {
				ObserverBean bean = (ObserverBean) arg;
				if(bean.getResult().equalsIgnoreCase("RELOGIN")){
					if(logoutFlag){
						LOG.info(this.getName()+"链路"+bean.getName()+"断开，准备重连!");
					}
					// Retries every 2 s for as long as this link's entry asks for a rebuild and no
					// logout has begun (not the shared reloginFlag, which any link's login or
					// message clears).
					while (logoutFlag && reconnectorsName.get(bean.getName()) != null
							&& ((AtomicBoolean) reconnectorsName.get(bean.getName())).get()) {
						Thread.sleep(2000);
						this.reCreateExceptionConnectorRemoveIdle(bean.getName());
					}
					if (reconnectorsName.get(bean.getName())!=null&&!((AtomicBoolean) reconnectorsName
							.get(bean.getName())).get())
					{
						reconnectorsName.remove(bean.getName());
						LOG.info(this.getName()+"链路" + bean.getName() + "重连成功!");
					}
				}
				else if(bean.getResult().equalsIgnoreCase("LOGIN")){

					IoSession session = bean.getSession();

					// Removed so the same response bytes are not parsed again.
					byte[] msg = (byte[]) (session.removeAttribute(LOGIN_NAME_SIGN));
					ByteBuffer bb = new ByteBuffer();
					bb.setBuffer(msg);
					SSMMConnectResp connectResp = new SSMMConnectResp();
					try {
						connectResp.setBody(bb);
					} catch (NotEnoughDataInByteBufferException e) {
						LOG.error(this.getName() + "登出消息解析异常!", e);
					} catch (UnsupportedEncodingException e) {
						LOG.error(this.getName() + "登出消息解析异常!", e);
					}
					String connectorName = (String) session
							.getAttribute(CONNECTOR_NAME);
					connectors.get(connectorName).ifLogin(connectResp.getStatus() == 0);
					// Only a status of 0 logs the link in and wakes the waiting login. Any other
					// status leaves that login waiting until waitSubmitTimeOut expires, and failing.
					if (connectResp.getStatus() == 0) {
						// 唤醒等待登录应答的线程
						synchronized (this) {
							this.notifyAll();
						}
					} 
				}
				else if(bean.getResult().equalsIgnoreCase("LOGOUT")){
					removeIdleConnector(bean.getName());
				}
			}
		} catch (Throwable t) {
			LOG.error(this.getName() + " 观察者更新操作异常!", t);
		}
	}

	// 异常重连
	private void reCreateConnectorRemoveIdle(Object arg) {
		
			String failedConnectorName = (String) arg;
			removeIdleConnector(failedConnectorName);
			reCreateConnector(failedConnectorName);
	}
	private synchronized void reCreateExceptionConnectorRemoveIdle(Object arg) throws Exception{
		
			// Polls at most 3 times, 1 s apart, for the name to appear in reconnectorsName.
			for (int i = 0; i < 3; i++) {
				if(this.reconnectorsName.get((String)arg)!=null){
					break;
				}
				Thread.sleep(1000);
			}
			try{
				// No entry: the link is back already (its entry goes once it is), so nothing is
				// rebuilt.
				if(this.reconnectorsName.get((String)arg)==null){
					System.out.println("继续等待重连");
					return;
				}
				// No rebuild once a logout has begun.
				else if(((AtomicBoolean) this.reconnectorsName.get((String)arg)).get() && logoutFlag){
					reCreateConnectorRemoveIdle(arg);
				}

					if (!((AtomicBoolean) this.reconnectorsName
							.get((String)arg)).get()) {
						this.reconnectorsName.remove((String)arg);
						LOG.info(this.getName()+"链路" + (String)arg + "重连成功!");
					}
			}catch(Exception  e){
				System.out.println(this.getName()+"重连连接名称列表未建立成功");
				LOG.error(this.getName()+"重连连接名称列表未建立成功",e);
			}
		}
		
	
	/**
	 * The sleep after the attempt spaces out retries by resendInterval. A config value of 30 gives
	 * 30 s.
	 */
	private void reCreateConnector(String connectorName) {
		createConnector(connectorName);
		if (!connectThenCreateRelatedThreads(connectorName, false)) {
			LOG.info(this.getName() + connectorName + "重新登陆网关失败");
		}

		try {
			Thread.sleep(resendInterval);
		} catch (InterruptedException e) {
			LOG.error(this.getName() + "登录服务器异常终止！", e);
		}
	}

	/**
	 * The name may be gone already: a gateway TERMINATE removes it before the close starts the
	 * re-login. Removing it from the list too keeps the round-robin index in range.
	 */
	private void removeIdleConnector(String connectorName) {
		MinaConnector connector = connectors.remove(connectorName);
		if (connector != null) {
			connector.disConnect();
		}
		keysList.remove(connectorName);

	}

	public ConcurrentHashMap<String, MinaConnector> getConnectors() {
		return connectors;
	}

	public void setConnectors(
			ConcurrentHashMap<String, MinaConnector> connectors) {
		this.connectors = connectors;
	}

	public static boolean isReloginFlag() {
		return reloginFlag;
	}

	public static void setReloginFlag(boolean reloginFlag) {
		ConnectorManager.reloginFlag = reloginFlag;
	}

	public static Map<String, Object> getReconnectorsName() {
		return reconnectorsName;
	}

	public static boolean isLogoutFlag() {
		return logoutFlag;
	}

	public static void setLogoutFlag(boolean logoutFlag) {
		ConnectorManager.logoutFlag = logoutFlag;
	}

	public static Map<String, Object> getCacheMap() {
		return cacheMap;
	}

}
