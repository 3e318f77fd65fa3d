package com.neusoft.ssmm.comm;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Holds the one Spring context of the client. It is built once; a later init keeps it, so the
 * beans and caches live as long as the process.
 */
public class SpringBootStrap {

	private static final SpringBootStrap instance = new SpringBootStrap();

	private String config;

	private ApplicationContext context;

	private SpringBootStrap() {
	}

	public static SpringBootStrap getInstance() {
		return instance;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public synchronized void init() {
		if (context == null) {
			context = new FileSystemXmlApplicationContext(config);
		}
	}

	public Object getBean(String name) {
		return context.getBean(name);
	}
}
