/*
 * Drains the "submit_q" cache in an endless loop and sends each message through the order
 * connector, while keeping no more than glideCount messages in "GlideWindow_q". run calls
 * sendMessage until the flag is cleared. sendMessage walks every key of submit_q and routes each
 * message by its TP-UDHI value: long ones move to "long_submit_q", port-addressed short ones get a
 * six-byte port header, and the rest go straight to sendNormalMessage. A message that finds the
 * window full stays in submit_q and is tried again on a later pass.
 */
package com.neusoft.ssmm.main.shortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.main.util.BaseIntChangeBytes2;
import com.neusoft.ssmm.main.util.DateUtil;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.message.exception.OutOfBoundsException;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;
import com.neusoft.ssmm.service.ServiceSupporter;
import com.neusoft.ssmm.transport.MinaConnector;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SSMM短消息发送线程
 * <p>
 * 从发送队列中取出消息进行发送，同时将已发送的消息放入滑动窗口队列
 * </p>
 */
public class SSMMSubmitMessageSendThread implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(SSMMSubmitMessageSendThread.class);
    /**
     * 向ssmm发送消息的客户端
     */
    private MinaConnector minaConnector = null;
    /**
     * 滑动窗口管理器
     */
    private SSMMGlideWindowManager windowManager = null;
    /**
     * 滑动窗口大小
     */
    private final int glideCount = Integer.parseInt(LoadConfigFile.getInstance().getGlideWindowSize());
    /**
     * SSMM 短消息发送线程
     */
    private static final String MESSAGE_SEND = "[消息发送线程]";
    /**
     * 常驻内存信息处理类
     */
    private IMapManager mapManager = null;
    /**
     * 运行标记，置为false后线程在本轮发送完毕之后停止
     */
    private volatile boolean flag = true;

    /**
     * The cache manager is looked up once as the Spring bean "cacheManager"; the send itself goes
     * through ServiceSupporter.getOrderConnector() rather than the connector passed in here.
     */
    public SSMMSubmitMessageSendThread(MinaConnector minaConnector) {
        mapManager = (IMapManager) SpringBootStrap.getInstance().getBean("cacheManager");
        this.minaConnector = minaConnector;
        windowManager = new SSMMGlideWindowManager();
    }

    /**
     * 发送SSMMSubmit接收队列中的消息
     */
    public synchronized void sendMessage() {

        // The keys are read once per pass. Each message is then fetched again by key, so a message
        // removed in the meantime (for example by cancelSendMsg) comes back null and is only
        // logged.
        String[] keyArray = mapManager.getAllKeys("submit_q");
        if (keyArray != null && keyArray.length != 0) {

            for (String key : keyArray) {
                SSMMSubmit ssmmSubmit = (SSMMSubmit) mapManager.getFromCacheNoWait("submit_q", key);
                if (ssmmSubmit != null) {
                    //滑动窗口使用sequenceId作为关键字
                    String sequence_id = String.valueOf(ssmmSubmit.getHeader().getPk_seq());
                    /**
                     * 设置发送队列将消息放入滑动窗口以前的时间
                     */
                    ssmmSubmit.setSendTime(DateUtil.getCurrentTime());

                    /**
                     * 设置发送队列将消息放入滑动窗口以前的时间
                     */
                    ssmmSubmit.setSeneTime1(System.currentTimeMillis());

                    if (ssmmSubmit.getTPUdhi() == GlobalConfigConstants.SPECIAL_UDHI_MSG) { //带端口号的消息

                        int srcPort = ssmmSubmit.getSrcPort();
                        int msgLength = ssmmSubmit.getMsgContent().length;
                        // Content over 140 bytes is moved to long_submit_q whatever its port, and
                        // it is removed from submit_q so this thread does not pick it up again.
                        if (msgLength > 140) {

                            mapManager.put2CacheNoWait("long_submit_q", key, ssmmSubmit);
                            mapManager.removeFromCacheNoWait("submit_q", key);
                        } else if (srcPort > 0 && srcPort < 65535) { //发送带端口号的消息
                            // 134 leaves room for the six header bytes: a 130-byte body becomes
                            // 136 bytes and stays within 140, while a 135-byte body would reach
                            // 141.
                            if (msgLength > 134) { //长消息
                                mapManager.put2CacheNoWait("long_submit_q", key, ssmmSubmit);
                                mapManager.removeFromCacheNoWait("submit_q", key);
                            } else {
                                byte[] buffer = ssmmSubmit.getMsgContent();
                                // The new buffer holds two fixed leading bytes, the destination
                                // port in bytes 2-3, the source port in bytes 4-5, and then the
                                // original content.
                                byte[] bufferAppend = new byte[6 + buffer.length];
                                bufferAppend[0] = 0x05;
                                bufferAppend[1] = 0x04;

                                try {
                                    // deal must return at least two bytes. If it throws, the
                                    // remaining port bytes stay zero and the message is still
                                    // sent.
                                    bufferAppend[2] = BaseIntChangeBytes2.deal(ssmmSubmit.getDestPort())[0];
                                    bufferAppend[3] = BaseIntChangeBytes2.deal(ssmmSubmit.getDestPort())[1];
                                    bufferAppend[4] = BaseIntChangeBytes2.deal(srcPort)[0];
                                    bufferAppend[5] = BaseIntChangeBytes2.deal(srcPort)[1];
                                } catch (OutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                                System.arraycopy(buffer, 0, bufferAppend, 6, buffer.length);
                                ssmmSubmit.setMsgContent(bufferAppend);
                                sendNormalMessage(ssmmSubmit, sequence_id, key);
                                // The stored message keeps its content without the prefix, so a
                                // later pass (full window or resend) adds it only once.
                                ssmmSubmit.setMsgContent(buffer);
                            }
                        } else {
                            // A special-UDHI message whose port is out of range is sent without
                            // any header.
                            sendNormalMessage(ssmmSubmit, sequence_id, key);
                        }
                    } else if (ssmmSubmit.getTPUdhi() == GlobalConfigConstants.NORMAL_UDHI_MSG) { //普通消息
                        sendNormalMessage(ssmmSubmit, sequence_id, key);
                    } else {
                        // A message whose UDHI is neither value is logged and dropped from
                        // submit_q, so it is never sent.
                        LOG.error(getName() + "消息类型不正确....");
                        mapManager.removeFromCacheNoWait("submit_q", key);
                    }

                } else {
                    LOG.info(getName() + "MsgId为[" + key + "]的消息对象为空...");
                }

                // When the configured OS sort is "0", the thread pauses 1 ms after each key;
                // otherwise it walks the keys with no pause.
                if ("0".equals(LoadConfigFile.getInstance().getSsmmOsSort())) {

                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        LOG.error(getName() + "发送队列线程休眠出现异常");
                    } catch (Throwable t) {
                        LOG.error(getName() + "发送队列线程休眠出现Throwable异常");
                    }
                }
            }
        } else {
            /**
             * 当发现队列中没有消息时，就睡眠1ms
             */
            try {
                // Without this pause an empty queue would make run spin at full speed, since it
                // calls sendMessage again at once.
                Thread.sleep(1);
            } catch (InterruptedException e1) {
                LOG.error(getName() + "发送队列线程休眠出现异常");
            } catch (Throwable t) {
                LOG.error(getName() + "发送队列线程休眠出现Throwable异常");
            }
        }
    }

    /**
     * 发送非分包消息
     *
     * @param ssmmSubmit 消息对象
     * @param key        sequenceId,添加到滑动窗口的key
     * @param msg_id     缓存的key
     */
    public void sendNormalMessage(SSMMSubmit ssmmSubmit, String key, String msg_id) {
        // The message is sent only while the window holds fewer than glideCount entries. Otherwise
        // it stays in submit_q and is retried on a later pass, and its count is not incremented.
        // The order is add to the window under the sequence id, then send, then remove from
        // submit_q by msg id, so a response that comes at once finds its submit in the window.
        byte[] messageBody = null;
        // The count is read now but written back only if the message is actually sent, so a pass
        // that finds the window full leaves it unchanged.
        int count = ssmmSubmit.getCount();

        try {
            // If encoding fails, the method returns before touching any queue. The message stays
            // in submit_q and is tried again on every pass.
            messageBody = ssmmSubmit.getBody().getBuffer();
        } catch (UnsupportedEncodingException e) {
            LOG.error(getName() + "SequenceId为" + key + "的协议封装时出错.....");
            return;
        }

        // For example, with glideCount 16 and 16 entries in the window, nothing happens here; the
        // message waits until responses remove window entries.
        if (mapManager.getCacheSize("GlideWindow_q") < glideCount) {
            count++;
            ssmmSubmit.setCount(count);
            /**
             * 添加SSMMSubmit对象到滑动窗口中去
             */
            mapManager.put2CacheNoWait("GlideWindow_q", key, ssmmSubmit);

            //发送消息
            ServiceSupporter.getOrderConnector().sendMsg(messageBody);

            /**
             * 在cache上面删除掉已经发送的消息
             */
            mapManager.removeFromCacheNoWait("submit_q", msg_id);

        }

    }

    /**
     * setFlag(false) stops the loop only after the current sendMessage pass ends. Because the flag
     * is volatile, a change made from another thread is seen here.
     */
    public void run() {

        while (flag) {
            sendMessage();
        }
    }

    /**
     * This is the fixed prefix put in front of every log line from this thread.
     */
    public static String getName() {
        return MESSAGE_SEND;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

}
