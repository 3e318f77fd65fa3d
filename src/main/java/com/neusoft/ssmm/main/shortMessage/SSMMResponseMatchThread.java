/*
 * Runs a loop that pairs each submit response in responsion_q with the submit stored under the
 * same sequence id in GlideWindow_q. A matched submit is taken out of the window. A retryable
 * error result sends it to repeatSubmit_q for SSMMRepeatSubmitMessageTask; any other result
 * forwards the response to long_submitResp_q or submit_rsp_q, chosen by the message's TPUdhi.
 * Responses with no submit in the window are kept until wait_submit_rsp_timeout has passed and
 * then deleted. The loop ends once setFlag(false) is seen.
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

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title: 短信息发送应答匹配线程
 * <p>
 * Description: 将发送的消息对象和返回的应答对象进行匹配
 * </p>
 * 
 */
public class SSMMResponseMatchThread implements Runnable
{
    private final static Logger LOG = LoggerFactory.getLogger(SSMMResponseMatchThread.class);

    private final static String RESPONSE_MATCH = "[消息应答匹配处理]";

    /**
     * Volatile so that setFlag(false) called from another thread stops run after the current pass.
     */
    private volatile boolean flag = true;

    private IMapManager mapManager = null;

    /**
     * These result codes are treated as retryable; the check below excludes zero even if it is
     * listed.
     */
    private List<Integer> errorCodes = ErrorCodeConstants.errorCodeList;

    private SSMMGlideWindowManager windowManager = null;

    private int num = 0;

    /**
     * The setting is in seconds and is converted to milliseconds so it can be compared with update
     * times from System.currentTimeMillis; a value of 30 gives 30000.
     */
    private final long responseTimeout = Long.parseLong(LoadConfigFile.getInstance().getWait_submit_rsp_timeout()) * 1000;

    public SSMMResponseMatchThread() {
        this.mapManager = (IMapManager) SpringBootStrap.getInstance().getBean("cacheManager");
        this.windowManager = new SSMMGlideWindowManager();
    }

    /**
     * 消息应答匹配
     * 
     */
    public synchronized void responseMatch() {
        String[] keyList = null;
        String[] keyGlide = null;
        SSMMSubmit ssmmSubmit = null;
        // Both key lists are snapshots taken once per pass; queue entries added afterwards are
        // handled on a later pass.
        keyList = mapManager.getAllKeys("responsion_q");
        keyGlide = mapManager.getAllKeys("GlideWindow_q");
        if (null == keyList || keyList.length == 0) {
            try {
                Thread.sleep(1);
            }
            catch (InterruptedException e) {
                LOG.error(getName() + "线程休眠时出现异常");
            }
            catch (Throwable e) {
                LOG.error(getName() + "线程休眠时出现Throwable异常");
            }
        }
        else {
            for (String key : keyList) {
                SSMMSubmitResp ssmmSubmitResp = (SSMMSubmitResp) mapManager
                        .getFromCacheNoWait("responsion_q", key);
                ssmmSubmit = (SSMMSubmit) mapManager.getFromCacheNoWait("GlideWindow_q", key);
                // The submit is removed from the window as soon as it is read, whatever happens
                // below.
                mapManager.removeFromCacheNoWait("GlideWindow_q", key);
                // A response with no submit in the window may be awaited by a waiting send
                // (SSMMSynchSendMessage), which takes it itself; it is dropped once older than
                // wait_submit_rsp_timeout.
                if (null == ssmmSubmit) {
                    if (null == ssmmSubmitResp
                            || System.currentTimeMillis() - ssmmSubmitResp.getUpdateTime() > responseTimeout) {
                        mapManager.removeFromCacheNoWait("responsion_q", key);
                    }
                }
                else {
                    boolean exist = this.checkExist(keyGlide, key);
                    if (exist) {
                        LOG.info(getName() + "------>>>>【SequenceId】为" + key + "应答匹配成功");
                        int errorCode = ssmmSubmitResp.getResult();
                        // A result that is in errorCodes and non-zero means a retry. The submit
                        // gets a fresh repeated_time, from which the retry task measures its wait,
                        // and the window count is decreased.
                        if (this.errorCodes.contains(errorCode) && errorCode != 0) {
                            /**
                             * 设置上次重传时间
                             */
                            ssmmSubmit.setRepeated_time(DateUtil.getCurrentTime());
                            mapManager.put2CacheNoWait("repeatSubmit_q", key, ssmmSubmit);
                            mapManager.removeFromCacheNoWait("responsion_q", key);
                            this.windowManager.decreaseCount();
                        }
                        else {
                            String msgId = String.valueOf(ssmmSubmit.getMsgId());
                            // Long messages keep the sequence id as key and carry the submit's msg
                            // id inside the response, while normal ones are re-keyed by msg id. An
                            // unknown TPUdhi leaves the response in responsion_q; since the submit
                            // is already gone from the window, a later pass deletes it once it
                            // times out.
                            if (ssmmSubmit.getTPUdhi() == GlobalConfigConstants.SPECIAL_UDHI_MSG) {
                                ssmmSubmitResp.setSrc_msgId(msgId);
                                mapManager.put2CacheNoWait("long_submitResp_q", key,
                                        ssmmSubmitResp);
                                mapManager.removeFromCacheNoWait("responsion_q", key);
                            }
                            else if(ssmmSubmit.getTPUdhi() == GlobalConfigConstants.NORMAL_UDHI_MSG){
                                mapManager.put2CacheNoWait("submit_rsp_q", msgId,
                                        ssmmSubmitResp);
                                mapManager.removeFromCacheNoWait("responsion_q", key);
                            }
                            else{
                            	LOG.error(getName() + "【SequenceId】为" + key +"的消息【TPUdhi】字段填写错误");
                            }
                        }
                    }
                    else {
                        LOG.info(getName() + "------>>>>【SequenceId】为" + key
                                + "应答匹配失败，将该消息应答从MT应答队列中删除");
                        mapManager.removeFromCacheNoWait("responsion_q", key);
                    }
                    // When the ssmmOsSort setting is "0", each matched response is followed by a 1
                    // ms pause.
                    if ("0".equals(LoadConfigFile.getInstance().getSsmmOsSort())) {
                        try {
                            Thread.sleep(1);
                        }
                        catch (InterruptedException e) {
                            LOG.error(getName() + "线程休眠时出现异常");
                        }
                        catch (Throwable e) {
                            LOG.error(getName() + "线程休眠时出现Throwable异常");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when str is non-empty and equals a non-null element of array.
     */
    public boolean checkExist(String[] array, String str) {
        boolean exist = false;
        if (null == array || array.length == 0) {
            return exist;
        }
        if (null == str || str.equals("")) {
            return exist;
        }
        else {
            for (String temp : array) {
                if (null != temp) {
                    if (temp.equals(str)) {
                        exist = true;
                        break;
                    }
                }
            }
            return exist;
        }
    }

    /**
     * Calls responseMatch back to back; each pass that finds responsion_q empty costs a 1 ms
     * sleep.
     */
    public void run() {
        while (flag) {
            this.responseMatch();
        }
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public static String getName() {
        return RESPONSE_MATCH;
    }
}
