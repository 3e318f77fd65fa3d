/*
 * Serves the receive side of the client from three caches held by the Spring-provided
 * cacheManager: "deliver_q" for inbound messages, "submit_rsp_q" for submit responses and
 * "status_report_q" for status reports. The check methods poll one cache's size in six steps
 * spread over the caller's timeout and report the size they saw, so a caller can wait before
 * taking anything. The get methods then read an entry and remove it from the same cache, taking
 * either the first key from getAllKeys or a sequence id the caller gives. Outcomes and error codes
 * come back in a ResultBean rather than as exceptions.
 */
package com.neusoft.ssmm.main.shortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.global.ErrorCodeConstants;
import com.neusoft.ssmm.message.pdu.SSMMDeliver;
import com.neusoft.ssmm.message.pdu.SSMMStatusReport;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从缓存中获取上行消息、submitResp消息和状态报告
 */
public class SSMMDeliverQueueImp implements ISSMMDeliverQueue {
	private static final Logger LOG = LoggerFactory.getLogger(SSMMSubmitQueueImp.class);	
	private static final String DELIVER_QUEUE="[消息接收队列]";
	private IMapManager mapManager = null;
	/**
	 * Error-code-to-text table, used here only to build log lines.
	 */
	private Hashtable errorTable = ErrorCodeConstants.ERRORCODE_MAPPING;
	/**
	 * These three fields are overwritten by each get call with the object read from the cache, so
	 * the instances made in the constructor matter only until the first read, and all calls on
	 * this instance share them.
	 */
	private SSMMStatusReport statusReport = null;
	private SSMMSubmitResp ssmmSubmitResp = null;
	private SSMMDeliver ssmmDeliver = null;
	public SSMMDeliverQueueImp() {
		// The cache manager is looked up once, and every queue read, size check and removal in
		// this class goes through it.
		mapManager = (IMapManager) SpringBootStrap.getInstance().getBean("cacheManager");
		statusReport = new SSMMStatusReport();
		ssmmSubmitResp = new SSMMSubmitResp();
		ssmmDeliver = new SSMMDeliver();
	}
	@Override
	public ResultBean checkDeliverSM(long timeout){
		ResultBean resultBean = new ResultBean();
		
      	//传入的睡眠时间为0，则不睡眠，返回参数错误
        if(timeout == 0){
        	// A zero timeout is rejected with SSMM_CHECK_TIMEOUT_ERROR before any polling, and no
        	// length is set.
        	resultBean.setError(ErrorCodeConstants.SSMM_CHECK_TIMEOUT_ERROR);  
        	LOG.error(getName()+errorTable.get(ErrorCodeConstants.SSMM_CHECK_TIMEOUT_ERROR));
        	return resultBean;
        }
        //将时间分成6段
        long n = timeout/6;
        int size=0;
        
        //每隔timeout/6（毫秒）检查一次deliver_q缓存中是否为空
        for(int i=0;i<6;i++){
        	// The loop stops at the first non-empty check, so the returned length is that first
        	// non-zero size, or 0 if all six checks found the cache empty.
        	size=mapManager.getCacheSize("deliver_q");
            if (size > 0)
              break;
            try
            {
              // Each pause is timeout/6 ms with integer division: a timeout of 600 gives up to six
              // checks with 100 ms pauses, about 600 ms in all, while a timeout of 5 gives pauses
              // of 0, so the six checks run back to back.
              Thread.sleep(n);
            } catch (InterruptedException e) {
                LOG.error(SSMMDeliverQueueImp.getName()+"线程在休眠的时候出现异常");
                // The caller's interrupt is kept and the wait ends with the size last seen.
                Thread.currentThread().interrupt();
                break;
              }catch (Throwable t) {
                  // Any other throwable from sleep is only logged, and polling goes on with the
                  // next check.
                  LOG.error(SSMMDeliverQueueImp.getName()+"线程在休眠的时候出现Throwable异常");
              }
        }
        // Only the length is set here; a caller reads it to decide whether to call getDeliverSM.
        resultBean.setLength(size);
        return resultBean;
	}
	@Override
	public ResultBean checkResp(long timeout){
		
		// Same six-step poll as checkDeliverSM, but over "submit_rsp_q".
		ResultBean resultBean = new ResultBean();
      	//传入的睡眠时间为0，则不睡眠，返回参数错误
        if(timeout==0){
        	resultBean.setError(ErrorCodeConstants.SSMM_CHECK_TIMEOUT_ERROR);  
        	LOG.error(getName()+errorTable.get(ErrorCodeConstants.SSMM_CHECK_TIMEOUT_ERROR));
        	return resultBean;
        }
        //将时间分成6段
        long n =timeout/6;
        int size=0;
        
        //每隔timeout/6（毫秒）检查一次submit_rsp_q缓存中是否为空
        for(int i=0;i<6;i++){
        	size=mapManager.getCacheSize("submit_rsp_q");
            if (size > 0)
              break;
            try
            {
              Thread.sleep(n);
            } catch (InterruptedException e) {
                LOG.error(SSMMDeliverQueueImp.getName()+"线程在休眠的时候出现异常");
                Thread.currentThread().interrupt();
                break;
              }catch (Throwable t) {
                  LOG.error(SSMMDeliverQueueImp.getName()+"线程在休眠的时候出现Throwable异常");
              }
        }
        resultBean.setLength(size);
        return resultBean;
	}
	@Override
	public ResultBean checkStatusReport(long timeout) {
		// Same six-step poll again, over "status_report_q".
		ResultBean resultBean = new ResultBean();
      	//传入的睡眠时间为0，则不睡眠，返回参数错误
        if(timeout==0){
        	resultBean.setError(ErrorCodeConstants.SSMM_CHECK_TIMEOUT_ERROR);  
        	LOG.error(getName()+errorTable.get(ErrorCodeConstants.SSMM_CHECK_TIMEOUT_ERROR));
        	return resultBean;
        }
        //将时间分成6段
        long n =timeout/6;
        int size=0;
        
      //每隔timeout/6（毫秒）检查一次status_report_q缓存中是否为空
        for(int i=0;i<6;i++){
        	size=mapManager.getCacheSize("status_report_q");
            if (size > 0)
              break;
            try
            {
              Thread.sleep(n);
            } catch (InterruptedException e) {
                LOG.error(SSMMDeliverQueueImp.getName()+"线程在休眠的时候出现异常");
                Thread.currentThread().interrupt();
                break;
              }catch (Throwable t) {
                  LOG.error(SSMMDeliverQueueImp.getName()+"线程在休眠的时候出现Throwable异常");
              }
        }
        resultBean.setLength(size);
        return resultBean;
	}    
	@Override	
	public ResultBean getRespById(String id) {		
		ResultBean resultBean = new ResultBean();
		// A null or empty id returns SSMM_GET_SUBMIT_ERROR without touching the cache.
		if(null==id||"".equals(id)){
			LOG.info(getName()+"Message_id为空，不能找到消息");
			resultBean.setError(ErrorCodeConstants.SSMM_GET_SUBMIT_ERROR);
			resultBean.setMsg(null);
		}
		else{
			int size=mapManager.getCacheSize("submit_rsp_q");
			// An empty cache gives SSMM_EMPTY, which tells "nothing queued" apart from "this id
			// not found".
			if(size==0){
				resultBean.setError(ErrorCodeConstants.SSMM_EMPTY);
				resultBean.setMsg(null);
			}
			else{
				// The id is used directly as the cache key, and the entry is removed only once it
				// is found, so a missing id leaves the cache unchanged and yields
				// SSMM_MESSAGE_ISNULL_ERROR.
				ssmmSubmitResp=(SSMMSubmitResp)mapManager.getFromCacheNoWait("submit_rsp_q",id);
				if(ssmmSubmitResp==null){
					resultBean.setError(ErrorCodeConstants.SSMM_MESSAGE_ISNULL_ERROR);
					resultBean.setMsg(ssmmSubmitResp);
				}
				else{
					// The result id is the response's message id, not the sequence id passed in.
					resultBean.setId(String.valueOf(ssmmSubmitResp.getMsgId()));
					resultBean.setMsg(ssmmSubmitResp);
					resultBean.setError(ErrorCodeConstants.SSMM_SUCCESS);
					// Removing after the read hands each response out only once for a given id.
					mapManager.removeFromCacheNoWait("submit_rsp_q", id);
				}	
			}
		}
		return resultBean;			
	}

	@Override
	public ResultBean getStatusReportById(String id) {
		ResultBean resultBean = new ResultBean();
		if(null==id||"".equals(id)){
			LOG.info(getName()+"Message_id为空，不能找到消息");
			resultBean.setError(ErrorCodeConstants.SSMM_GET_SUBMIT_ERROR);
			resultBean.setMsg(null);
		}
		else{
			int size=mapManager.getCacheSize("status_report_q");
			if(size==0){
				resultBean.setError(ErrorCodeConstants.SSMM_EMPTY);
				resultBean.setMsg(null);
			}
			else{
				// Follows the same rules as getRespById, except that no result id is set and the
				// message is set in both branches, null when the id is not found.
				statusReport=(SSMMStatusReport)mapManager.getFromCacheNoWait("status_report_q",id);
				if(statusReport==null){
					resultBean.setError(ErrorCodeConstants.SSMM_MESSAGE_ISNULL_ERROR);
				}
				else{
					mapManager.removeFromCacheNoWait("status_report_q", id);
					resultBean.setError(ErrorCodeConstants.SSMM_SUCCESS);
				}
				resultBean.setMsg(statusReport);
			}
		}
		
		return resultBean;
	}

	@Override
	public ResultBean getStatusReportt() {
		ResultBean resultBean = new ResultBean();
		// Takes whichever key getAllKeys lists first, so the order depends on the cache manager.
		String[] sequenceIds=mapManager.getAllKeys("status_report_q");
	  	if(sequenceIds==null||sequenceIds.length==0){
			resultBean.setError(ErrorCodeConstants.SSMM_EMPTY);
			return resultBean;
		}
	  	String sequenceId=sequenceIds[0];
		statusReport=(SSMMStatusReport)mapManager.getFromCacheNoWait("status_report_q",sequenceId);
		// The report is read and then removed, so each one is returned once; this path sets only
		// the message.
		mapManager.removeFromCacheNoWait("status_report_q", sequenceId);
		resultBean.setMsg(statusReport);
		return resultBean;
		
	}

	@Override
	public ResultBean getDeliverSM() {
		ResultBean resultBean = new ResultBean();
		//获取deliver_q缓存下所有的key 并返回第一个key对应的SSMMDeliver对象
		String[] sequenceIds=mapManager.getAllKeys("deliver_q");
		if(sequenceIds==null||sequenceIds.length==0){
			resultBean.setError(ErrorCodeConstants.SSMM_EMPTY);
			return resultBean;
		}
		String sequenceId=sequenceIds[0];
		ssmmDeliver=(SSMMDeliver)mapManager.getFromCacheNoWait("deliver_q",sequenceId);
		// After the removal, a second call takes the next key, so no inbound message is returned
		// twice.
		mapManager.removeFromCacheNoWait("deliver_q", sequenceId);
		resultBean.setMsg(ssmmDeliver);
		return resultBean;
	}

	@Override
	public ResultBean getResp() {
		ResultBean resultBean = new ResultBean();
		// Same first-key take-and-remove pattern, applied to "submit_rsp_q".
		String[] sequenceIds=mapManager.getAllKeys("submit_rsp_q");
	  	if(sequenceIds==null||sequenceIds.length==0){
			resultBean.setError(ErrorCodeConstants.SSMM_EMPTY);
			return resultBean;
		}
	  	String sequenceId=sequenceIds[0];
		ssmmSubmitResp=(SSMMSubmitResp)mapManager.getFromCacheNoWait("submit_rsp_q",sequenceId);
		mapManager.removeFromCacheNoWait("submit_rsp_q", sequenceId);
		resultBean.setMsg(ssmmSubmitResp);
		return resultBean;
	}

	/**
	 * Prefix used in this class's log messages.
	 */
	public static String getName(){
		return DELIVER_QUEUE;
	} 
}
