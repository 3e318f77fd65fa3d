/*
 * Holds the single manager that starts and stops the business-layer workers: the send,
 * response-match and sliding-window threads, a resend timer, four long-message runnables and a
 * periodic long-message timeout task. startThread sets the shared run flag on every worker, then
 * starts their threads and schedules the timer task. logoutThread clears those flags, stops the
 * resend timer and cancels the timer task. The start and stop fields make a repeated startThread
 * or logoutThread call only log instead of doing the work again.
 */
package com.neusoft.ssmm.main.shortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.main.longShortMessage.LongSSMMDeliverRunnable;
import com.neusoft.ssmm.main.longShortMessage.LongSSMMSubmitRespRunnable;
import com.neusoft.ssmm.main.longShortMessage.LongSSMMSubmitRunnable;
import com.neusoft.ssmm.main.longShortMessage.LongSSMMTimeoutTask;
import com.neusoft.ssmm.main.longShortMessage.LongStatusResportRunnable;
import com.neusoft.ssmm.main.util.ITimerConfig;
import com.neusoft.ssmm.transport.MinaConnector;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @Title: SSMMThreadManagerImp.java
 * @ClassName: SSMMThreadManagerImp
 * @Description:业务层管理抽象类的实现 该类负责实现对业务层线程的管理.
 */
public class SSMMThreadManagerImp implements ISSMMThreadManager {
	private static final Logger LOG = LoggerFactory.getLogger(SSMMThreadManagerImp.class);
	// glideCheckThread线程 , 用于检测并处理信息滑动窗口消息队列是否有可发送信息.
	private SSMMGlideWindowCheckThread glideCheckThread;
	// 从SSMMSSMGMessageBuffer缓存中加入到滑动窗口消息并发送消息的线程
	private SSMMSubmitMessageSendThread sendThread;
	// 消息匹配线程，匹配SSMG返回的消息应答
	private SSMMResponseMatchThread matchThread;
	// 重发任务
	private SSMMRepeatSubmitMessageTask repeatSend;
	// 重发定时器
	private SSMMRepeatSubmitMessageTimer repeatTimer;
	// 用来控制SSMMGlideWindowCheckThread，SSMMSubmitMessageSendThread,SSMMResponseMatchThread线程的执行与结束标志.
	private static boolean FLAG = false;
	// 线程的名称
	private static final String THREADMANAGER = "[业务处理]";
	// MinaConnector连接器
	private MinaConnector minaConnector;
	// 缓存实现类
	private IMapManager mapManager = (IMapManager) SpringBootStrap.getInstance().getBean("cacheManager");
	// 长短信支持
	// 上行长消息处理
	private LongSSMMSubmitRespRunnable longSSMMSubmitResp = null;
	// 下行长消息处理
	private LongSSMMDeliverRunnable longSSMMDeliver = null;
	// 长短信发送管理
	private LongSSMMSubmitRunnable longSSMMSubmit = null;
	// 长短信状态报告处理
	private LongStatusResportRunnable longStatusResport = null;

	/**
	 * Supplies the delay and period, as strings in seconds, for the timeout task that startThread
	 * schedules.
	 */
	private ITimerConfig timerConfig = (ITimerConfig) SpringBootStrap.getInstance().getBean("Timeout");

	// 超时处理
	Timer timeOutControl = null;

	/**
	 * Created anew on each full start and cancelled on logout; it stays null until the first
	 * start.
	 */
	TimerTask timeOutTask = null;

	/**
	 * start and stop record which of startThread and logoutThread last did its full work; volatile
	 * so that calls from other threads see the latest value.
	 */
	private volatile boolean start = false;
	private volatile boolean stop = false;

	/**
	 * Builds every worker once; later starts reuse these same objects and wrap each one in a new
	 * Thread.
	 */
	private SSMMThreadManagerImp() {
		// 重发任务
		this.repeatSend = new SSMMRepeatSubmitMessageTask();
		this.repeatTimer = new SSMMRepeatSubmitMessageTimer(repeatSend);
		// 匹配写入应答状态报告的业务处理
		this.matchThread = new SSMMResponseMatchThread();
		// 初始化发送线程
		this.sendThread = new SSMMSubmitMessageSendThread(minaConnector);
		// 初始化滑动窗口
		this.glideCheckThread = new SSMMGlideWindowCheckThread();
		// 上行长消息
		this.longSSMMSubmitResp = new LongSSMMSubmitRespRunnable(mapManager);
		// 下行长消息
		this.longSSMMDeliver = new LongSSMMDeliverRunnable(mapManager);
		// 长短信发送
		this.longSSMMSubmit = new LongSSMMSubmitRunnable(mapManager);
		// 核心线程：短信状态报告发送
		this.longStatusResport = new LongStatusResportRunnable(mapManager);
		// 超时监控
		this.timeOutControl = new Timer();
	}

	/**
	 * 单例模式，返回单例实例
	 * 
	 * @return 返回SSMMThreadManagerImp实例对象
	 */
	public static SSMMThreadManagerImp getInstance() {
		// Creates the instance on the first call and returns that same instance on each later one.
		if (instance == null) {
			instance = new SSMMThreadManagerImp();
		}
		return instance;
	}

	/**
	 * 停止相关线程
	 */
	public void logoutThread() {
		// 退出状态
		if (this.stop) {
			// Already stopped: no worker is signalled again, and only start is cleared.
			LOG.info(getName() + "核心线程已经全部关闭,不再重复关闭.....");
			start = false;
		} else {
			// Workers are signalled only through setFlag; no thread is interrupted or joined here.
			FLAG = false;
			// 停止重发超时
			this.repeatTimer.stopRepeatTask();
			this.sendThread.setFlag(FLAG);
			this.matchThread.setFlag(FLAG);
			this.glideCheckThread.setFlag(FLAG);
			// 上行长消息
			this.longSSMMSubmitResp.setFlag(FLAG);
			// 下行长消息
			this.longSSMMDeliver.setFlag(FLAG);
			// 长短信发送
			this.longSSMMSubmit.setFlag(FLAG);
			// 短信状态报告发送
			this.longStatusResport.setFlag(FLAG);
			// 未启动过时超时任务尚未创建
			if (this.timeOutTask != null) {
				// Only the task is cancelled; timeOutControl itself is kept, so a later
				// startThread can schedule a new task on the same Timer.
				this.timeOutTask.cancel();
			}
			// 标记
			start = false;
			// From here a second logoutThread only logs, and startThread will run its full start
			// path again.
			stop = true;
		}
	}

	/**
	 * 初始化加载发送线程
	 */
	@Override
	public void startThread() {

		// 启动状态
		if (this.start) {

			// Already running: workers and timer are left as they are, and stop is cleared so that
			// the next logoutThread does the full shutdown.
			LOG.info(getName() + "核心业务已经启动,不再重复启动....");
			stop = false;

		} else {
			// All seven worker flags are set to true before any of their threads is started.
			LOG.info(getName() + "核心业务处理运行....");

			// 运行标记
			FLAG = true;

			// 更改默认标记
			this.sendThread.setFlag(FLAG);
			this.matchThread.setFlag(FLAG);
			this.glideCheckThread.setFlag(FLAG);
			// 上行长消息
			this.longSSMMSubmitResp.setFlag(FLAG);
			// 下行长消息
			this.longSSMMDeliver.setFlag(FLAG);
			// 长短信发送
			this.longSSMMSubmit.setFlag(FLAG);
			// 短信状态报告发送
			this.longStatusResport.setFlag(FLAG);
			// Thread线程的启动
			new Thread(this.sendThread).start();
			// Each full start wraps the same Runnable objects in new Thread instances.
			new Thread(this.matchThread).start();
			// 信息滑动窗口线程的启动
			new Thread(this.glideCheckThread).start();
			// 启动重发任务
			this.repeatTimer.startRepeatTask();
			// 长短信
			// 上行长消息
			new Thread(this.longSSMMSubmitResp).start();
			// 下行长消息
			new Thread(this.longSSMMDeliver).start();
			// 长短信发送
			new Thread(this.longSSMMSubmit).start();
			// 核心线程：短信状态报告发送
			new Thread(this.longStatusResport).start();
			// 超时处理
			timeOutTask = new LongSSMMTimeoutTask();
			// 单位：毫秒
			int delay = Integer.parseInt(this.timerConfig.getDelay()) * 1000;
			// 执行间隔
			int timeOut = Integer.parseInt(this.timerConfig.getTimeout()) * 1000;
			// 定时执行超时任务
			this.timeOutControl.schedule(this.timeOutTask, delay, timeOut);
			// 标记
			stop = false;
			// The timeout task was scheduled with delay and period converted from seconds to
			// milliseconds; for example, delay 5 and timeout 60 give a first run after 5000 ms and
			// then one every 60000 ms.
			start = true;
		}
	}

	/**
	 * @return the threadmanager
	 */
	public static String getName() {
		return THREADMANAGER;
	}

	/**
	 * @return the glideCheckThread
	 */
	public SSMMGlideWindowCheckThread getGlideCheckThread() {
		return glideCheckThread;
	}

	/**
	 * @param glideCheckThread
	 *            the glideCheckThread to set
	 */
	public void setGlideCheckThread(SSMMGlideWindowCheckThread glideCheckThread) {
		this.glideCheckThread = glideCheckThread;
	}

	/**
	 * @return the matchThread
	 */
	public SSMMResponseMatchThread getMatchThread() {
		return matchThread;
	}

	/**
	 * @param matchThread
	 *            the matchThread to set
	 */
	public void setMatchThread(SSMMResponseMatchThread matchThread) {
		this.matchThread = matchThread;
	}

	/**
	 * @return the sendThread
	 */
	public SSMMSubmitMessageSendThread getSendThread() {
		return sendThread;
	}

	/**
	 * @param sendThread
	 *            the sendThread to set
	 */
	public void setSendThread(SSMMSubmitMessageSendThread sendThread) {
		this.sendThread = sendThread;
	}

	/**
	 * @return the minaConnector
	 */
	public MinaConnector getMinaConnector() {
		return minaConnector;
	}

	/**
	 * @param minaConnector
	 *            the minaConnector to set
	 */
	public void setMinaConnector(MinaConnector minaConnector) {
		// Only this field changes here; sendThread keeps the connector reference it was given when
		// the constructor ran.
		this.minaConnector = minaConnector;
	}

	/**
	 * @return the start
	 */
	public boolean isStart() {
		return start;
	}

	/**
	 * @param start
	 *            the start to set
	 */
	public void setStart(boolean start) {
		// Starts and stops no worker; it only decides whether the next startThread skips its start
		// path.
		this.start = start;
	}

	/**
	 * 定义该类实现单例
	 */
	private static SSMMThreadManagerImp instance = null;
}
