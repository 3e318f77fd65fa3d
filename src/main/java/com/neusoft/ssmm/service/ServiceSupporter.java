/*
 * Sets up the client once, then passes login, logout, status and round-robin lookups to a single
 * static ConnectorManager. ssmmInit must run first: it parses the configuration, starts Spring,
 * creates each named cache, gives the shared connectors map to the manager and registers it as an
 * observer. With flag 0 it also restores the caches' keys. The static getOrderConnector methods
 * let other code pick a link without holding an instance.
 */
package com.neusoft.ssmm.service;

import com.neusoft.ssmm.cache.ICacheManager;
import com.neusoft.ssmm.cache.support.CacheProperties;
import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.global.ErrorCodeConstants;
import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.message.pdu.SSMMConnect;
import com.neusoft.ssmm.transport.MinaConnector;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceSupporter {

	private static final Logger LOG = LoggerFactory
			.getLogger(ServiceSupporter.class);
	private static final String CLIENT_MANAGER = "[客户端管理]";
	private String name = CLIENT_MANAGER;
	private LoadConfigFile configFile = LoadConfigFile.getInstance();
	/**
	 * Static and handed to connectorManager by setConnectors, so the links the manager creates and
	 * removes are the ones held here.
	 */
	public static final ConcurrentHashMap<String, MinaConnector> connectors = new ConcurrentHashMap<String, MinaConnector>();
	/**
	 * Set only after every init step succeeds, so a failed ssmmInit can be called again;
	 * exitConnection clears it.
	 */
	private volatile boolean isInit = false;
	private ICacheManager<String, Object> cacheManager;
	public static final String CONNECTOR_NAME = "connectorName";
	private static final ConnectorManager connectorManager = new ConnectorManager();

	public synchronized int ssmmInit(int flag, String conf) {

		try {
			if (isInit) {
				LOG.error(this.getName() + "已经初始化,请不要重复操作!");
				return 1;
			}

			// 装载配置信息
			loadConfig(conf);
			// 加载spring
			loadSpring();

			// 存储层初始化，建立缓存的队列
			initCaches();
			// 连接管理器初始化
			connectorManager.setConnectors(connectors);
			// init parses counts and intervals from the loaded configuration and looks up the
			// "observable" bean, so it must follow loadConfig and loadSpring.
			connectorManager.init();
			if (flag == 0) {
				// Only flag 0 restores the caches; any other value skips it.
				retrieveOldData();
			}
			isInit = true;
			LOG.info(this.getName() + " 初始化工作已经完成!");
		} catch (Throwable t) {
			LOG.error(this.getName() + " init error!", t);
			return 1;
		}
		return 0;
	}

	public void loadSpring() {
		SpringBootStrap springBootStrap = SpringBootStrap.getInstance();
		springBootStrap.setConfig("classpath:main.xml");
		springBootStrap.init();
		this.cacheManager = (ICacheManager<String, Object>) springBootStrap
				.getBean("cacheManager");

	}

	private void initCaches() {

		for (String cacheName : GlobalConfigConstants.CACHE_ALL_NAMES) {
			cacheManager.createCache(cacheName);
		}
	}

	private void retrieveOldData() {

		try {
			// Waits one second first; an interrupt is ignored and restoring still goes ahead.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}

		for (String cacheName : GlobalConfigConstants.CACHE_ALL_NAMES) {
			cacheManager.restoreAllKeys(cacheName);
		}
		LOG.info(this.getName() + " 所有队列的消息恢复完成.");

	}

	private void loadConfig(String conf)
			throws FileNotFoundException, IOException {

		configFile.setConfPath(conf);
		configFile.ParseConfigFile();
		// Stored in CacheProperties before loadSpring and initCaches run.
		CacheProperties.getInstance().getProperties()
				.put("cache.capacity", configFile.getMaxmsgcount());
		ErrorCodeConstants.errorCodeList = configFile.getErrorCodes();
	}

	public synchronized int login(SSMMConnect msg, int version) {
		int i = connectorManager.login(msg, version);
		// Advances the shared round-robin position by one. After a refused login the re-login
		// thread may already have taken the link out, so only a successful login does this.
		if (i == 0) {
			connectorManager.getOrderConnector().isConnect();
		}
		return i;
	}

	public ResultBean getConnectStatus() {

		return this.connectorManager.getConnectStatus();
	}

	public synchronized int logout() {

		return connectorManager.logout();
	}

	public synchronized int exitConnection() {

		// Cleared before logging out so ssmmInit can run again; 0 is returned even when logout
		// reports 1.
		isInit = false;
		logout();
		return 0;

	}

	public static MinaConnector getOrderConnector() {
		return connectorManager.getOrderConnector();
	}

	public static MinaConnector getOrderConnector(String connectorName) {
		return connectorManager.getOrderConnector(connectorName);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
