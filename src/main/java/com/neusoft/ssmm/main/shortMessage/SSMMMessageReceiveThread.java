/*
 * Decodes each raw CMPP packet passed to handle by its command id and routes it. Submit responses
 * are stamped and cached in responsion_q for the response-matching thread. Deliver packets are
 * split by their registered-delivery flag into status reports and mobile-originated messages. Each
 * deliver handler builds a deliver-response packet, queues the decoded object into a cache queue
 * chosen by its content, and then sends the response over the connector named by the session's
 * connectorName attribute. All queueing goes through the IMapManager, which must be injected with
 * setMapManager before the first packet arrives.
 */
package com.neusoft.ssmm.main.shortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.message.exception.NotEnoughDataInByteBufferException;
import com.neusoft.ssmm.message.exception.WrongLengthOfStringException;
import com.neusoft.ssmm.message.pdu.CMPPHeader;
import com.neusoft.ssmm.message.pdu.SSMMDeliver;
import com.neusoft.ssmm.message.pdu.SSMMDeliverResp;
import com.neusoft.ssmm.message.pdu.SSMMStatusReport;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;
import com.neusoft.ssmm.message.util.ByteBuffer;
import com.neusoft.ssmm.receive.IReceiveHandler;
import com.neusoft.ssmm.service.ServiceSupporter;
import com.neusoft.ssmm.transport.MinaConnector;

import java.io.UnsupportedEncodingException;

import org.apache.mina.common.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title: 短信接收处理
 * <p>
 * Description:接收CMPP的MT应答、状态报告和上行短信，写入相应的队列并回复应答
 * </p>
 * 
 */
public class SSMMMessageReceiveThread implements IReceiveHandler
{
    private boolean flag = true;

	private final static Logger LOG = LoggerFactory.getLogger(SSMMMessageReceiveThread.class);

    private final static String MESSAGE_RECIEVE = "[消息接收线程]";

    private IMapManager mapManager = null;

    private final static int statusMessage = 1;

    private final static int ustatusMessage = 0;

    private final static int CMPP_SUBMIT_RESP = 0x80000004;

    private final static int CMPP_DELIVER = 0x00000005;

    private final static int CMPP_DELIVEER_RESP = 0x80000005;

    private final static int ver30 = 0x30;

    private final static int ver20 = 0x20;

    private final static int longDeliver1 = 0x00050003;

    private final static int longDeliver2 = 0x00060804;

    /**
     * 消息处理函数
     * 
     * @param session
     * @param msg
     */
    public void handle(IoSession session, byte[] msg) {

        /**
         * 返回的消息体首先判断命令字
         */
        byte[] command = this.readCommandId(msg);
        // The command id sits in bytes 4 to 7, right after the 4-byte total length, and is read
        // big-endian: bytes 80 00 00 04 give 0x80000004, which equals CMPP_SUBMIT_RESP even though
        // it is negative as an int.
        int commandId = bytes2int(command, 4);
        if (commandId == CMPP_SUBMIT_RESP) {
            /**
             * CMPP协议MT应答消息转为Object
             */
            SSMMSubmitResp submitResp = new SSMMSubmitResp();
            // The whole packet, header included, goes into the buffer, so setBody reads it from
            // the first byte.
            ByteBuffer byteBuffer = new ByteBuffer();
            byteBuffer.appendBytes(msg);
            try {
                submitResp.setBody(byteBuffer);
            }
            catch (NotEnoughDataInByteBufferException e) {
                LOG.error(getName() + "CMPP消息转换成Object对象时出现异常");
                // On a decode failure the packet is dropped with no further handling.
                return;
            }
            catch (UnsupportedEncodingException e) {
                LOG.error(getName() + "MT应答消息转换成Object出现异常");
                return;
            }
            mtResponseHandler(submitResp);
        }
        /**
         * 判断这条消息是状态报告还是上行短信
         */
        else if (commandId == CMPP_DELIVER) {
            ByteBuffer byteBuffer = new ByteBuffer();
            byteBuffer.appendBytes(msg);
            SSMMDeliver ssmmDeliver = new SSMMDeliver();
            try {
                ssmmDeliver.setBody(byteBuffer);
            }
            catch (NotEnoughDataInByteBufferException e) {
                LOG.error(getName() + "CMPP消息转换成Object对象时出现异常");
                return;
            }
            catch (UnsupportedEncodingException e) {
                LOG.error(getName() + "MT应答消息转换成Object出现异常");
                return;
            }
            catch (WrongLengthOfStringException e) {
            	LOG.error(getName() + "CMPPdeliver消息长度异常");
            	return;
            }
            // Registered-delivery 1 marks a status report and 0 a mobile-originated message; any
            // other value is only logged, and no response is sent for it.
            if (ssmmDeliver.getRegisteredDelivery() == statusMessage) {
                statusMsgHandler(ssmmDeliver, session);
            }
            else if (ssmmDeliver.getRegisteredDelivery() == ustatusMessage) {
                deliverMsgHandler(ssmmDeliver, session);
            }
            else {
                LOG.error(getName() + "SequenceId为：" + ssmmDeliver.getHeader().getPk_seq() + "的消息");
            }
        }
        else {
            // Any other command id, such as a deliver response, is logged and ignored.
            LOG.error(getName() + "协议填写有错误" + commandId);
        }
    }

    /**
     * 处理CMPP协议MT应答
     * 
     * @param submitResp
     */
    private void mtResponseHandler(SSMMSubmitResp submitResp) {
        if (submitResp == null) {
            LOG.info(getName() + "消息应答对象为空...");
            return;
        }
        // The key is the packet's sequence id, which is how SSMMResponseMatchThread pairs this
        // response with the submit held under the same key in GlideWindow_q.
        String key = String.valueOf(submitResp.getHeader().getPk_seq());
        // The matching thread uses this update time to drop responses that stay unmatched past its
        // timeout.
        submitResp.setUpdateTime(System.currentTimeMillis());
        mapManager.put2CacheNoWait("responsion_q", key, submitResp);
    }

    /**
     * 状态报告处理，写入相应的队列
     * 
     * @param ssmmDeliver
     * @param session
     */
    private void statusMsgHandler(SSMMDeliver ssmmDeliver, IoSession session) {
        int pk_len = 0;
        MinaConnector connector = null;
        SSMMStatusReport statusReport = new SSMMStatusReport();
        if (null != statusReport) {
            CMPPHeader cmppHeader = new CMPPHeader();
            // The response length is the 12-byte header plus an 8-byte Msg_Id plus a Result field
            // of 1 byte under CMPP 2.0 or 4 bytes under 3.0, giving 21 or 24; any other configured
            // version returns before the report is queued or answered.
            if (GlobalConfigConstants.VERSION == ver20) {
                pk_len = 21;
            }
            else if (GlobalConfigConstants.VERSION == ver30) {
                pk_len = 24;
            }
            else {
                return;
            }
            // The response is serialized here, before the report is queued, but it is sent only at
            // the end.
            SSMMDeliverResp ssmmDeliverResp = new SSMMDeliverResp(ssmmDeliver);
            cmppHeader.setPk_cmd(CMPP_DELIVEER_RESP);
            cmppHeader.setPk_len(pk_len);
            // The fresh header carries over the deliver's sequence id so the gateway can pair the
            // response with its deliver.
            cmppHeader.setPk_seq(ssmmDeliver.getHeader().getPk_seq());
            ssmmDeliverResp.setHeader(cmppHeader);
            byte[] statusResponse = ssmmDeliverResp.getBody().getBuffer();
            // The connector is picked by the name stored on the session; if it is null, the report
            // is still queued but no response goes out.
            connector = ServiceSupporter.getOrderConnector((String) session
                    .getAttribute("connectorName"));
            statusReport = ssmmDeliver.getStatusReport();
            String key = String.valueOf(statusReport.getMsgId());
            // If the msg id is already a key of submit_resp_msg_id, the report goes to
            // long_report_q; otherwise it goes to status_report_q. The key list is fetched a
            // second time before settling on status_report_q, so a key added between the two reads
            // is still caught.
            String[] keyArray = this.mapManager.getAllKeys("submit_resp_msg_id");
            boolean exist = this.checkExist(keyArray, key);
            statusReport.setUpdateTime(System.currentTimeMillis());
            if (exist) {
                statusReport.setUpdateTime(System.currentTimeMillis());
                mapManager.put2CacheNoWait("long_report_q", key, statusReport);
            }
            else {
                keyArray = this.mapManager.getAllKeys("submit_resp_msg_id"); // 再次检查一次
                exist = this.checkExist(keyArray, key);
                if (exist) {
                    statusReport.setUpdateTime(System.currentTimeMillis());
                    mapManager.put2CacheNoWait("long_report_q", key, statusReport);
                }
                else {
                    statusReport.setUpdateTime(System.currentTimeMillis());
                    mapManager.put2CacheNoWait("status_report_q", key, statusReport);
                }
            }
            if (connector == null) {
                return;
            }
            else {
                connector.sendMsg(statusResponse);
            }
        }
    }

    /**
     * mo消息处理，写入相应的队列
     * 
     * @param ssmmDeliver
     * @param session
     */
    private void deliverMsgHandler(SSMMDeliver ssmmDeliver, IoSession session) {
        int pk_len = 0;
        // Unlike the status-report path, this modifies the deliver's own header object: its
        // command id and length change, while its sequence id is kept for the response.
        CMPPHeader cmppHeader = ssmmDeliver.getHeader();
        if (GlobalConfigConstants.VERSION == ver20) {
            pk_len = 21;
        }
        else if (GlobalConfigConstants.VERSION == ver30) {
            pk_len = 24;
        }
        else {
            return;
        }
        SSMMDeliverResp ssmmDeliverResp = new SSMMDeliverResp(ssmmDeliver);
        cmppHeader.setPk_cmd(CMPP_DELIVEER_RESP);
        cmppHeader.setPk_len(pk_len);
        ssmmDeliverResp.setHeader(cmppHeader);
        byte[] moResponse = ssmmDeliverResp.getBody().getBuffer();
        MinaConnector connector = ServiceSupporter.getOrderConnector((String) session
                .getAttribute("connectorName"));
        // A TPUdhi equal to SPECIAL_UDHI_MSG sends the message to long_deliver_q and
        // NORMAL_UDHI_MSG sends it to deliver_q, both keyed by its msg id; any other value queues
        // nothing, yet the response below is still sent.
        int msgTPUhi = ssmmDeliver.getTPUdhi();
        String key = String.valueOf(ssmmDeliver.getMsgId());
        ssmmDeliver.setUpdateTime(System.currentTimeMillis());
        if (msgTPUhi == GlobalConfigConstants.SPECIAL_UDHI_MSG) {
            mapManager.put2CacheNoWait("long_deliver_q", key, ssmmDeliver);
        }
        else if (msgTPUhi == GlobalConfigConstants.NORMAL_UDHI_MSG) {
            mapManager.put2CacheNoWait("deliver_q", key, ssmmDeliver);
        }
        try {
            // Pauses 2 ms between queueing the message and sending the response.
            Thread.sleep(2);
        }
        catch (InterruptedException e) {
            LOG.error(getName() + "MO消息处理出现异常");
        }
        catch (Throwable t) {
            LOG.error(getName() + "MO消息处理过程出现Throwable异常");
        }
        if (connector == null) {
            return;
        }
        else {
            connector.sendMsg(moResponse);
        }
    }

    /**
     * A linear scan that returns true only when str is non-empty and equals one of the keys; a
     * null or empty array, or a null or empty str, gives false.
     */
    private boolean checkExist(String[] array, String str) {
        boolean exist = false;
        if (null == array || array.length == 0) {
            return exist;
        }
        if (null == str || str.equals("")) {
            return exist;
        }
        else {
            for (String temp : array) {

                if (temp.equals(str)) {
                    exist = true;
                    break;
                }
            }
            return exist;
        }
    }

    /**
     * 字节转成整型
     * 
     * @param b
     * @param size
     * @return
     */
    private int bytes2int(byte[] b, int size) {
        // Shifts in one byte per step, most significant first, and masks each with 0xff so
        // negative bytes do not sign-extend; with a size above four, the earlier bytes are shifted
        // out of the int.
        int mask = 0xff;
        int temp = 0;
        int res = 0;
        for (int i = 0; i < size; i++) {
            res <<= 8;
            temp = b[i] & mask;
            res |= temp;
        }
        return res;
    }

    private byte[] readCommandId(byte[] msg) {
        // Requires msg to hold at least 8 bytes; otherwise System.arraycopy throws
        // IndexOutOfBoundsException.
        byte[] buffer = new byte[4];
        System.arraycopy(msg, 4, buffer, 0, 4);
        return buffer;
    }

    private byte[] readDeliver(byte[] msg) {
        byte[] buffer = new byte[3];
        System.arraycopy(msg, 0, buffer, 0, 3);
        return buffer;
    }

    /**
     * 重新拿取连接到服务器，最多尝试2次，拿不到则休眠后重试
     * 
     * @param mina
     * @return
     */
    @SuppressWarnings("unused")
	private boolean checkMina(MinaConnector mina) {
        // Makes at most two attempts to get a connector from ServiceSupporter, sleeping 20 ms
        // after each failed attempt, and returns whether one was found.
        boolean flag = false;
        int index = 0;
        while (index < 2) {
            index++;
            mina = ServiceSupporter.getOrderConnector();
            if (null == mina) {
                try {
                    Thread.sleep(20);
                    continue;
                }
                catch (InterruptedException e) {
                    LOG.error(getName() + "线程休眠时出错");
                    continue;
                }
                catch (Throwable t) {
                    LOG.error(getName() + "线程休眠时出现Throwable异常");
                    continue;
                }
            }
            else {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Static prefix put on every log line of this class.
     */
    public static String getName() {
        return MESSAGE_RECIEVE;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Must be called before handle, since all three queueing paths use mapManager.
     */
    public void setMapManager(IMapManager mapManager)
    {
        this.mapManager = mapManager;
    }
}
