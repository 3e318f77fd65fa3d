/*
 * Runs as a background loop that moves submitted messages from the sliding-window cache
 * "GlideWindow_q" into the resend cache "repeatSubmit_q" once they have waited there at least the
 * configured submit-response timeout. run repeats checkGlideWindow while the volatile flag stays
 * true, so another thread can stop it with setFlag(false), which takes effect after the current
 * pass. Each pass pauses 1 ms per key, or once when the window is empty, so the loop does not
 * spin.
 */
package com.neusoft.ssmm.main.shortMessage;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.main.util.DateUtil;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 此类的主要工作为检查滑动窗口中的消息是否超出了配置文件规定的超时时间
 * 下行数据发送队列滑动窗口检测线程，检测滑动窗口中的消息是否超时未返回
 */
public class SSMMGlideWindowCheckThread implements Runnable {
	
	private static final Logger LOG = LoggerFactory.getLogger(SSMMGlideWindowCheckThread.class);
	private volatile boolean flag=true;
	private IMapManager mapManager = null;
	private SSMMGlideWindowManager glideWindowManager = null;
	/**
	 * Configured timeout in seconds, read once at class load; a non-numeric value makes
	 * Integer.parseInt throw during class initialisation.
	 */
	private static final long configTime=Integer.parseInt(LoadConfigFile.getInstance().getWait_submit_rsp_timeout());
	private static final String GLIDE_CHECK = "[滑动窗口检查器]";
	public SSMMGlideWindowCheckThread(){
		mapManager = (IMapManager) SpringBootStrap.getInstance().getBean("cacheManager");
		glideWindowManager= new SSMMGlideWindowManager();
	}
	public static String getName(){
		return GLIDE_CHECK;
	}
	
	/**
	 * 用于检查GlideWindowqueue滑动窗口中的消息是否超出了配置文件设置的时间间隔从而从滑动窗口中删除消息，放入重传队列中
	 */
	public void checkGlideWindow(){
		String[] sequenceIds=mapManager.getAllKeys("GlideWindow_q");
	  	if(sequenceIds==null||sequenceIds.length==0){
	  			try{
	  				Thread.sleep(1);
	  			}catch(InterruptedException e){
	  	            LOG.error(SSMMGlideWindowCheckThread.getName()+"滑动窗口检测线程休眠出现异常");
	  	        }catch (Throwable t) {
	  	            LOG.error(SSMMGlideWindowCheckThread.getName()+"滑动窗口检测线程休眠出现Throwable异常");
	  	        }
	  	}
	  	else{
	  	for(String sequenceid:sequenceIds){
	  		if(sequenceid!=null){
	  			SSMMSubmit msg=(SSMMSubmit)mapManager.getFromCacheNoWait("GlideWindow_q",sequenceid);
	  			if(msg!=null){
	  				long sendTime=msg.getSendTime();
	  				long currentTime = DateUtil.getCurrentTime();
	  				long currentTime1=System.currentTimeMillis();
	  				// Age is measured from getSeneTime1 in milliseconds against configTime*1000:
	  				// with configTime 30, a message sent 30000 ms or more ago is moved. The values
	  				// sendTime and currentTime above only feed the log line.
	  				if(currentTime1-msg.getSeneTime1()>=configTime*1000L){
	  					LOG.info(getName()+(currentTime1-msg.getSeneTime1()));
	  					LOG.info(SSMMGlideWindowCheckThread.getName()+"------>>>当前时间为："+currentTime+"SequenceId为"+sequenceid+"的消息发送时间为："+sendTime
	  							+"超过了配置时间间隔【在滑动窗口中过期】"+configTime+"(秒)"+"将SequenceId为"+sequenceid+"的消息从滑动窗口中删除，存入重传队列中");
	  					// The message is removed from the window first, then stamped with its
	  					// resend time and queued for resending under the same sequence id.
	  					mapManager.removeFromCacheNoWait("GlideWindow_q", sequenceid);
	  					msg.setRepeated_time(DateUtil.getCurrentTime());
	  					mapManager.put2CacheNoWait("repeatSubmit_q", sequenceid, msg);					  				
	  				}
	  			}
	  			try{
	  				Thread.sleep(1);
	  			}catch(InterruptedException e){
	  	            LOG.error(SSMMGlideWindowCheckThread.getName()+"滑动窗口检测线程休眠出现异常");
	  	        }catch (Throwable t) {
	  	            LOG.error(SSMMGlideWindowCheckThread.getName()+"滑动窗口检测线程休眠出现Throwable异常");
	  	        }
	  		}
	  		
	  	}
	  	}
		
	}
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	@Override
	public void run() {
		// The flag is read again before each pass.
		while(flag){
			checkGlideWindow();
		}		
	}
}
