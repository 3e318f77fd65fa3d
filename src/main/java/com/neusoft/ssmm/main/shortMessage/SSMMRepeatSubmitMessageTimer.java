package com.neusoft.ssmm.main.shortMessage;

import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title: 短信重传启动类
 * <p>
 * Description: 规定时间内定时将存放的消息重传，直到达到规定的重传次数或者发送成功
 * </p>
 * 
 */
public class SSMMRepeatSubmitMessageTimer
{
    private Timer timer = null;

    private final static long repeat_interval = 10;

    private SSMMRepeatSubmitMessageTask timerTask = null;

    private volatile boolean isInit = false;

    private volatile boolean isCancel = false;

    private final static Logger LOG = LoggerFactory.getLogger(SSMMRepeatSubmitMessageTimer.class);

    private final static String REPEAT_SUBMIT = "[消息重传任务]";

    /**
     * 构造函数
     */
    public SSMMRepeatSubmitMessageTimer(SSMMRepeatSubmitMessageTask timerTask) {
        this.timer = new Timer();
        this.timerTask = timerTask;
    }

    /**
     * 启动消息重传任务
     */
    public void startRepeatTask() {
        // A second call only logs. Scheduling the same TimerTask twice would throw
        // IllegalStateException.
        if (isInit == true) {
            LOG.info(getName() + "重传任务已经启动.......");
        }
        else {
            // The first run comes after 1000 ms, then one every 10 ms. schedule is fixed-delay, so
            // a long sleep inside the task pushes back the next run.
            this.timer.schedule(this.timerTask, 1000, repeat_interval);
            isInit = true;
        }
    }

    /**
     * 关闭消息重传任务
     */
    public void stopRepeatTask() {
        if (isCancel == true) {
            LOG.info(getName() + "重传任务已经关闭.......");
        }
        else {
            // A cancelled Timer or a TimerTask once scheduled cannot be scheduled again, so both
            // are replaced and the next startRepeatTask schedules the new task.
            this.timer.cancel();
            this.timer = new Timer();
            this.timerTask = new SSMMRepeatSubmitMessageTask();
            isInit = false;
        }
    }

    public static String getName() {
        return REPEAT_SUBMIT;
    }
}
