/*
 * Each run of this TimerTask takes one message from repeatSubmit_q, where SSMMResponseMatchThread
 * parks submits rejected with a retryable error code. If the message's retry count exceeds the
 * configured count, it is removed and answered with a send-failure response. Otherwise it is moved
 * back to submit_q once the configured interval since its last attempt has passed, and the task
 * sleeps out any remaining time first. Because java.util.Timer runs its tasks on one thread, those
 * sleeps delay later runs.
 */
package com.neusoft.ssmm.main.shortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.global.ErrorCodeConstants;
import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.main.util.DateUtil;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title: 短信重传任务
 * <p>
 * Description: 存放发送失败的消息，延迟定期重传
 * </p>
 * 
 */
public class SSMMRepeatSubmitMessageTask extends TimerTask
{

    private final static Logger LOG = LoggerFactory.getLogger(SSMMRepeatSubmitMessageTask.class);

    private IMapManager mapManager = null;

    /**
     * Both settings are parsed once per task instance; a non-numeric value makes the constructor
     * fail with NumberFormatException.
     */
    private final int configCount = Integer.parseInt(LoadConfigFile.getInstance().getCount());

    private final int configTime = Integer.parseInt(LoadConfigFile.getInstance().getInterval());

    private final static String REPEAT_SUBMIT = "[消息重传任务]";

    /**
     * Holds the submit handled by the most recent run; each run overwrites it.
     */
    private SSMMSubmit ssmmSubmit = null;

    private SSMMSubmitResp submitResp = null;


    /**
     * 初始化任务，将spring管理的bean引入
     */
    public SSMMRepeatSubmitMessageTask() {
        // The cache is looked up from the Spring context by the bean name cacheManager.
        this.mapManager = (IMapManager) SpringBootStrap.getInstance().getBean("cacheManager");
    }

    public void repeatSubmit() {
        String[] keyList = this.mapManager.getAllKeys("repeatSubmit_q");
        if (null == keyList || keyList.length == 0) {
            try {
                Thread.sleep(1);
            }
            catch (InterruptedException e) {
                LOG.error(getName() + "线程休眠时出现异常");
                return;
            }
            catch (Throwable e) {
                LOG.error(getName() + "线程休眠时出现Throwable异常");
                return;
            }
        }
        else {
            // Only the first key returned is handled per run, so a queue of n messages needs at
            // least n runs.
            String sequence_id = keyList[0];
            this.ssmmSubmit = (SSMMSubmit) mapManager
                    .getFromCacheNoWait("repeatSubmit_q", sequence_id);
            if (this.ssmmSubmit == null) {
                return;
            }
            int count = this.ssmmSubmit.getCount();
            /**
             * 为了和第一次发送消息对象中的msg_id一致
             */
            String key = String.valueOf(this.ssmmSubmit.getMsgId());
            long repeated_time = this.ssmmSubmit.getRepeated_time();
            long current_time = DateUtil.getCurrentTime();
            long time_interval = current_time - repeated_time;
            // With a count of 3 and a configured count of 2, the message leaves the queue for
            // good; a count equal to the configured value still goes through the retry branch.
            if (count > configCount) {
                mapManager.removeFromCacheNoWait("repeatSubmit_q", sequence_id);
                this.submitResp = new SSMMSubmitResp();
                // Copying the submit's header gives the failure response the same sequence id as
                // the submit.
                this.submitResp.setHeader(this.ssmmSubmit.getHeader());
                this.submitResp.setResult(ErrorCodeConstants.SSMM_SUBMIT_SEND_FAILURE); // 设置为超过规定的重传次数的错误码
                this.submitResp.setId(ssmmSubmit.getMsgId());
                // 为长短信设置独立的应答队列
                if (this.ssmmSubmit.getTPUdhi() == GlobalConfigConstants.SPECIAL_UDHI_MSG) {
                    mapManager.put2CacheNoWait("long_submitResp_q",
                            String.valueOf(this.ssmmSubmit.getMsgId()), this.submitResp);

                }
                else {
                    mapManager.put2CacheNoWait("submit_rsp_q",
                            String.valueOf(this.ssmmSubmit.getMsgId()), this.submitResp);
                }
            }
            else {
                if (time_interval > configTime) {
                    // The message is queued again before its retry entry is removed, so it is
                    // never absent from both queues.
                    mapManager.put2CacheNoWait("submit_q", key, this.ssmmSubmit);
                    mapManager.removeFromCacheNoWait("repeatSubmit_q", sequence_id);
                }
                else {
                    // The sleep multiplies by 1000, so the remaining interval is treated as
                    // seconds: with an interval of 30 and 12 already elapsed, the task sleeps 18 s
                    // and then requeues the message.
                    long sleepTime = configTime - time_interval;
                    try {
                    	Thread.sleep(sleepTime * 1000);
                        mapManager.put2CacheNoWait("submit_q", key, this.ssmmSubmit);
                        mapManager.removeFromCacheNoWait("repeatSubmit_q", sequence_id);
                        LOG.info(getName() + "------>>>>【msg_Id】为：" + this.ssmmSubmit.getMsgId()
                                + "【SequenceId】为:" + sequence_id + "的消息达到重传时间，马上将消息推送到MT发送消息队列");
                    }
                    catch (InterruptedException e) {
                        // If the sleep is interrupted, the message stays in repeatSubmit_q for a
                        // later run.
                        LOG.error(getName() + "线程休眠时出现错误....");
                    }
                    catch (Throwable t) {
                    	LOG.error(getName() + "线程休眠时出现Throwable异常");
					}
                }
            }
            try {
                Thread.sleep(1);
            }
            catch (InterruptedException e) {
                LOG.error(getName() + "重传任务休眠出现异常");
            }
            catch (Throwable t) {
            	LOG.error(getName() + "重传队列休眠出现Throwable异常");
			}
        }
    }

    @Override
    public void run() {
        this.repeatSubmit();
    }

    public static String getName() {
        return REPEAT_SUBMIT;
    }

    public SSMMSubmit getSsmmSubmit() {
        return ssmmSubmit;
    }

    public void setSsmmSubmit(SSMMSubmit ssmmSubmit) {
        this.ssmmSubmit = ssmmSubmit;
    }

}
