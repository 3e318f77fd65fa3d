/*
 * Loads SSMM settings from one XML file into a single shared object that keeps them as strings,
 * plus a list of integer error codes. Callers get the object from getInstance, set the path with
 * setConfPath, then call ParseConfigFile. That method reads the root element's children and its
 * ismg element's children through the setters. Until a parse, most getters return the empty
 * strings set by reset, which the constructor runs. reset clears the read values but keeps
 * confPath, so a later parse rereads the same file.
 */
package com.neusoft.ssmm.main.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadConfigFile {

	/**
	 * Raw text of the root's children (license, mac_address, maxmsgcount, size) and of ismg's
	 * children. A missing element leaves its field null, because JDOM's getChildText returns null
	 * then. No value is converted to a number here.
	 */
	private String license, mac_address, maxmsgcount,size,ip, ver2Port, ver3Port,connect_Count,reconnect_interval, 
    active_test_interval, wait_submit_rsp_timeout,waitSubmitTimeOut,glideWindowSize;  
	
	/**
	 * Filled only by ParseConfigFile from the err_code children of err_codes. Each parse appends,
	 * so the list grows unless reset runs between parses.
	 */
	private List<Integer> errorCodes = new ArrayList<Integer>();
	/**
	 * Not read from the file; only setErrorCode and reset change it.
	 */
	private String errorCode ="";  
	
	/**
	 * long_submit_rsp_tineput is not read from the file and reset leaves it alone, so only its
	 * setter changes it.
	 */
	private String count = "",interval="",long_submit_expire_timeout="",long_deliver_expire_timeout="",
	timeout="",long_submit_rsp_tineput="";  
	
	/**
	 * Pool path, OS choice, and the per-OS path and command strings, all taken from the ismg
	 * element.
	 */
	private String poolPath="",ssmmOs="",ssmmPath="",ssmmCommand="",ssmmSolarisCommand="",
		ssmmLinuxPath="",ssmmLinuxCommand="",ssmmHpunixPath="",ssmmHpunixCommand="",ssmmScounixCommand="",ssmmEncryption="";
	
	/**
	 * Rebuilt on every parse, so no parser settings carry over between calls.
	 */
	private SAXBuilder xmlBuilder = null;  		//解析时构造Sax对象
	private String confPath="";	
	/**
	 * The one shared object; it stays null until getInstance is first called.
	 */
	private static LoadConfigFile instance = null;
	
	private static final Logger logger = LoggerFactory.getLogger(LoadConfigFile.class); 

	private String filewriteTime="";
	private String ssmmOsSort="";
	
	/**
	 * 构造函数
	 */
	private LoadConfigFile(){
		// Runs reset so the getters return empty strings rather than null before the first parse.
		// waitSubmitTimeOut is the exception, since reset doesn't touch it.
		reset();
	}
	
	/**
	 * Creates the object on the first call and returns that same object afterwards, so all callers
	 * share one set of values.
	 */
	public static LoadConfigFile getInstance(){
		if(instance == null){
			instance = new LoadConfigFile();
		}
		return instance;
		
	}
	
	/**
	 * Puts the read values back to empty strings and gives errorCodes a new list, so a list
	 * obtained earlier from getErrorCodes keeps its old codes. confPath, xmlBuilder,
	 * waitSubmitTimeOut and long_submit_rsp_tineput are left as they are.
	 */
	public void reset(){
		license = "";
		mac_address="";
		maxmsgcount="";
		size="";
		ip = "";
		ver2Port = "";
		ver3Port = "";
		connect_Count="";
		reconnect_interval= "";
		active_test_interval= "";
		wait_submit_rsp_timeout= "";
		glideWindowSize="";
		
		errorCodes = new ArrayList<Integer>();
		errorCode ="";
		count = "";
		interval="";
		long_submit_expire_timeout="";
		long_deliver_expire_timeout="";
		timeout="";
		
		poolPath="";
		ssmmOs="";
		ssmmPath="";
		ssmmCommand="";
		ssmmSolarisCommand="";
		ssmmLinuxPath="";
		ssmmLinuxCommand="";
		ssmmHpunixPath="";
		ssmmHpunixCommand="";
		ssmmScounixCommand="";
		ssmmEncryption="";
		
		filewriteTime="";
		ssmmOsSort="";
	}
	
	
	/**
	 * Reads confPath and fills fields from children of the root element and its ismg element. An
	 * empty or null path throws NullPointerException, which is not caught here. Parse and read
	 * errors are logged and thrown on as IllegalStateException, so ssmmInit fails.
	 */
	@SuppressWarnings("unchecked")
	public void ParseConfigFile(){  // 解析XML文件. 
		
		try {
			// Checked before parsing, so an unset path fails with this message rather than inside
			// the builder.
			if ( confPath == null || confPath.equals("")){
				throw new NullPointerException("xml配置文件路径为空");
			}
			xmlBuilder = new SAXBuilder();   
			// 禁止解析外部实体
			xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Both kinds of external entity are turned off before build, so entity references in
			// the file don't pull in other files.
			xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// build(String) takes the path as a system id. A missing or unreadable file ends in
			// the IOException branch, and malformed XML ends in the JDOMException branch.
			Document document = xmlBuilder.build(confPath);   
			
	        // 获取根节点SSMM
	        Element ssmm = document.getRootElement();  
	        // 在SSMM下面遍历  
            setLicense(ssmm.getChildText("license"));  
            setMac_address(ssmm.getChildText("mac_address"));  
            setMaxmsgcount(ssmm.getChildText("maxmsgcount"));  
            setSize(ssmm.getChildText("size"));
            
            // 找到ISMG结点 
            Element ismg = ssmm.getChild("ismg");  
            // 在ISMG下面遍历   
            setIp(ismg.getChildText("ip"));  
            // If the root has no ismg child, ismg is null and these calls throw
            // NullPointerException, which neither catch block handles.
            setVer2Port(ismg.getChildText("port2"));  
            setVer3Port(ismg.getChildText("port3"));
            setConnect_Count(ismg.getChildText("connect_count"));  
            setReconnect_interval(ismg.getChildText("reconnect_interval"));  
            setActive_test_interval(ismg.getChildText("active_test_interval"));  
        	setWait_submit_rsp_timeout(ismg.getChildText("wait_submit_rsp_timeout"));
        	// Some element names differ from the field names: port2 and port3 fill ver2Port and
        	// ver3Port, and glideWindow fills glideWindowSize.
        	setGlideWindowSize(ismg.getChildText("glideWindow"));
        	
        	// 拿到再之下的结点名称   
            Element err_codes = ismg.getChild("err_codes");   
            // 存放错误码
            List<Element> errorCodeList =err_codes.getChildren("err_code");
           
            // getChildren gives the err_code elements in document order, so the codes keep their
            // file order. An err_codes element with no err_code children adds nothing.
            Iterator<Element> it = errorCodeList.iterator();
            while(it.hasNext()){
            	Element element = it.next();
            	// getText is not trimmed, so whitespace or non-digits throw NumberFormatException,
            	// which is not caught here. Example: err_code values 8 and 9 give [8, 9], and a
            	// second parse without reset gives [8, 9, 8, 9].
            	errorCodes.add(Integer.parseInt(element.getText()));
            }
            setCount(ismg.getChildText("count"));
            setInterval(ismg.getChildText("interval"));
        	setLong_submit_expire_timeout(ismg.getChildText("long_submit_expire_timeout"));
        	setLong_deliver_expire_timeout(ismg.getChildText("long_deliver_expire_timeout"));
        	setTimeout(ismg.getChildText("timeout"));
        	// waitSubmitTimeOut gets its first value here, since neither its declaration nor reset
        	// gives it one.
        	setWaitSubmitTimeOut(ismg.getChildText("waitSubmitTimeOut"));
            setPoolPath(ismg.getChildText("poolPath"));
            setSsmmOs(ismg.getChildText("ssmmOs"));
            
            setSsmmPath(ismg.getChildText("ssmmPath"));
            setSsmmCommand(ismg.getChildText("ssmmCommand"));
            setSsmmSolarisCommand(ismg.getChildText("ssmmSolarisCommand"));
            setSsmmLinuxCommand(ismg.getChildText("ssmmLinuxCommand"));
            setSsmmHpunixCommand(ismg.getChildText("ssmmHpunixCommand"));
            setSsmmLinuxPath(ismg.getChildText("ssmmLinuxPath"));
            setSsmmHpunixPath(ismg.getChildText("ssmmHpunixPath"));
            setSsmmScounixCommand(ismg.getChildText("ssmmScounixCommand"));
            setSsmmEncryption(ismg.getChildText("ssmmEncryption"));
            setFilewriteTime(ismg.getChildText("filewriteTime"));
            setSsmmOsSort(ismg.getChildText("ssmmOsSort"));
                  
		} catch(JDOMException e){
			// The error is logged before being rethrown, so the cause reaches the log even if the
			// caller drops the IllegalStateException.
			logger.error("JDom解析xml文件时出现异常",e);
			throw new IllegalStateException("JDom解析xml文件时出现异常", e);
		} catch(IOException e){
			// Read errors follow the same pattern: the IOException is logged and kept as the cause
			// of the IllegalStateException.
			logger.error("读取xml配置文件时出现错误",e);
			throw new IllegalStateException("读取xml配置文件时出现错误", e);
		}
	}
	
	/**
	 * No check is made here; an empty or null path is rejected only when ParseConfigFile runs.
	 */
	public void setConfPath(String confPath){

		this.confPath = confPath;
	}
	public String getActive_test_interval() {
		return active_test_interval;
	}

	public void setActive_test_interval(String active_test_interval) {
		this.active_test_interval = active_test_interval;
	}


	public String getConnect_Count() {
		return connect_Count;
	}


	public void setConnect_Count(String connect_Count) {
		this.connect_Count = connect_Count;
	}


	public String getCount() {
		return count;
	}


	public void setCount(String count) {
		this.count = count;
	}


	public String getErrorCode() {
		return errorCode;
	}


	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}


	/**
	 * Returns the live list, not a copy, so a caller's changes show in this object until reset
	 * replaces the list.
	 */
	public List<Integer> getErrorCodes() {
		return errorCodes;
	}


	/**
	 * Stores the given list itself, so a later parse appends codes to that same list.
	 */
	public void setErrorCodes(List<Integer> errorCodes) {
		this.errorCodes = errorCodes;
	}


	public String getGlideWindowSize() {
		return glideWindowSize;
	}


	public void setGlideWindowSize(String glideWindowSize) {
		this.glideWindowSize = glideWindowSize;
	}


	public String getInterval() {
		return interval;
	}


	public void setInterval(String interval) {
		this.interval = interval;
	}


	public String getIp() {
		return ip;
	}


	public void setIp(String ip) {
		this.ip = ip;
	}


	public String getLicense() {
		return license;
	}


	public void setLicense(String license) {
		this.license = license;
	}


	public String getLong_deliver_expire_timeout() {
		return long_deliver_expire_timeout;
	}


	public void setLong_deliver_expire_timeout(String long_deliver_expire_timeout) {
		this.long_deliver_expire_timeout = long_deliver_expire_timeout;
	}


	public String getLong_submit_expire_timeout() {
		return long_submit_expire_timeout;
	}


	public void setLong_submit_expire_timeout(String long_submit_expire_timeout) {
		this.long_submit_expire_timeout = long_submit_expire_timeout;
	}


	public String getMaxmsgcount() {
		return maxmsgcount;
	}


	public void setMaxmsgcount(String maxmsgcount) {
		this.maxmsgcount = maxmsgcount;
	}


	public String getPoolPath() {
		return poolPath;
	}


	public void setPoolPath(String poolPath) {
		this.poolPath = poolPath;
	}


	public String getReconnect_interval() {
		return reconnect_interval;
	}


	public void setReconnect_interval(String reconnect_interval) {
		this.reconnect_interval = reconnect_interval;
	}


	public String getSize() {
		return size;
	}


	public void setSize(String size) {
		this.size = size;
	}


	public String getSsmmCommand() {
		return ssmmCommand;
	}


	public void setSsmmCommand(String ssmmCommand) {
		this.ssmmCommand = ssmmCommand;
	}


	public String getSsmmEncryption() {
		return ssmmEncryption;
	}


	public void setSsmmEncryption(String ssmmEncryption) {
		this.ssmmEncryption = ssmmEncryption;
	}


	public String getSsmmHpunixCommand() {
		return ssmmHpunixCommand;
	}


	public void setSsmmHpunixCommand(String ssmmHpunixCommand) {
		this.ssmmHpunixCommand = ssmmHpunixCommand;
	}


	public String getSsmmHpunixPath() {
		return ssmmHpunixPath;
	}


	public void setSsmmHpunixPath(String ssmmHpunixPath) {
		this.ssmmHpunixPath = ssmmHpunixPath;
	}


	public String getSsmmLinuxCommand() {
		return ssmmLinuxCommand;
	}


	public void setSsmmLinuxCommand(String ssmmLinuxCommand) {
		this.ssmmLinuxCommand = ssmmLinuxCommand;
	}


	public String getSsmmLinuxPath() {
		return ssmmLinuxPath;
	}


	public void setSsmmLinuxPath(String ssmmLinuxPath) {
		this.ssmmLinuxPath = ssmmLinuxPath;
	}


	public String getSsmmOs() {
		return ssmmOs;
	}


	public void setSsmmOs(String ssmmOs) {
		this.ssmmOs = ssmmOs;
	}


	public String getSsmmPath() {
		return ssmmPath;
	}


	public void setSsmmPath(String ssmmPath) {
		this.ssmmPath = ssmmPath;
	}


	public String getSsmmScounixCommand() {
		return ssmmScounixCommand;
	}


	public void setSsmmScounixCommand(String ssmmScounixCommand) {
		this.ssmmScounixCommand = ssmmScounixCommand;
	}


	public String getSsmmSolarisCommand() {
		return ssmmSolarisCommand;
	}


	public void setSsmmSolarisCommand(String ssmmSolarisCommand) {
		this.ssmmSolarisCommand = ssmmSolarisCommand;
	}


	public String getTimeout() {
		return timeout;
	}


	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}


	public String getVer2Port() {
		return ver2Port;
	}


	public void setVer2Port(String ver2Port) {
		this.ver2Port = ver2Port;
	}


	public String getVer3Port() {
		return ver3Port;
	}


	public void setVer3Port(String ver3Port) {
		this.ver3Port = ver3Port;
	}


	public String getWait_submit_rsp_timeout() {
		return wait_submit_rsp_timeout;
	}


	public void setWait_submit_rsp_timeout(String wait_submit_rsp_timeout) {
		this.wait_submit_rsp_timeout = wait_submit_rsp_timeout;
	}

	
	
	
	/**
	 * Sets an empty path, so ParseConfigFile throws NullPointerException before any code is
	 * printed.
	 */
	public static void main(String[] args) {

		LoadConfigFile loadConf = LoadConfigFile.getInstance();
		loadConf.setConfPath("");
		loadConf.ParseConfigFile();
		
		List<Integer> list = loadConf.getErrorCodes();
		Iterator<Integer> it = list.iterator();
		while(it.hasNext()){
			System.out.print(it.next()+"---");
		}
	}


	/**
	 * Only this getter and its setter read or write long_submit_rsp_tineput, which starts as an
	 * empty string.
	 */
	public String getLong_submit_rsp_tineput() {
		return long_submit_rsp_tineput;
	}


	public void setLong_submit_rsp_tineput(String long_submit_rsp_tineput) {
		this.long_submit_rsp_tineput = long_submit_rsp_tineput;
	}


	/**
	 * Returns null until a parse or setWaitSubmitTimeOut sets a value.
	 */
	public String getWaitSubmitTimeOut() {
		return waitSubmitTimeOut;
	}


	public void setWaitSubmitTimeOut(String waitSubmitTimeOut) {
		this.waitSubmitTimeOut = waitSubmitTimeOut;
	}


	public String getMac_address() {
		return mac_address;
	}


	public void setMac_address(String mac_address) {
		this.mac_address = mac_address;
	}


	public String getFilewriteTime() {
		return filewriteTime;
	}


	public void setFilewriteTime(String filewriteTime) {
		this.filewriteTime = filewriteTime;
	}


	public String getSsmmOsSort() {
		return ssmmOsSort;
	}


	public void setSsmmOsSort(String ssmmOsSort) {
		this.ssmmOsSort = ssmmOsSort;
	}

}
