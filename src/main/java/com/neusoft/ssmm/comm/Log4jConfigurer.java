/*
 * Reconfigures log4j from a Spring Resource once the bean's properties are set. Spring calls
 * setConfiguration first and then afterPropertiesSet, which picks a loader by the resource's
 * filename ending: a .properties file is read through a Properties stream, and an .xml file's URL
 * is passed to the DOM configurator.
 */
package com.neusoft.ssmm.comm;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

public class Log4jConfigurer implements InitializingBean {

	private Resource log4jConfiguration;

	public void setConfiguration(Resource log4jConfiguration) {
		this.log4jConfiguration = log4jConfiguration;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		reinitLog4j();
	}

	private void reinitLog4j() throws IOException {

		// With no resource set, log4j keeps whatever configuration it already has.
		if (log4jConfiguration == null || log4jConfiguration.getURL() == null)
			return;

		String filename = log4jConfiguration.getFilename();

		// Only these two suffixes are matched, case-sensitively; any other name, e.g. log4j.conf,
		// leaves logging untouched.
		if (filename.endsWith(".properties")) {
			initForProperties(log4jConfiguration.getInputStream());

		} else if (filename.endsWith(".xml")) {
			initForXML(log4jConfiguration.getURL());
		}
	}

	private void initForXML(URL url) {
		DOMConfigurator.configure(url);
	}

	/**
	 * 从输入流读取log4j的properties配置并加载，读取后关闭输入流.
	 * 
	 * @throws IOException
	 */
	private void initForProperties(InputStream is) throws IOException {
		Properties props = new Properties();

		try {
			props.load(is);
		} finally {
			// Closing in finally releases the stream even when load throws; that exception still
			// propagates and configure is never reached.
			is.close();
		}

		// 加载配置文件
		PropertyConfigurator.configure(props);
	}

	/**
	 * 替换子字符串
	 */
	private String replaceAll(String value, String target, String replacement) {

		// 找到字符串找到target字符串首次出现的位置。
		// 返回字符串中第一次出现指定子字符串处的索引，
		// 如果该字符串中没有这样的值，则返回 -1。
		int index = value.indexOf(target);

		// 如果value字符串中存在target字符串，则将value中target字符串以。
		// replacement进行替换；
		//
		// 如果不存在，则按原字符串返回
		while (index >= 0) {
			StringBuffer valueBuf = new StringBuffer();

			String startText = value.substring(0, index);
			// For value "a#b", target "#" and replacement "xy": index is 1, startText "a", endText
			// "b", giving "axyb".
			String endText = value.substring(index + target.length());

			valueBuf.append(startText);
			valueBuf.append(replacement);
			valueBuf.append(endText);

			value = valueBuf.toString();

			index = value.indexOf(target);
		}

		return value;
	}

}
