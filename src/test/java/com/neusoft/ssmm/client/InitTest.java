/*
 * Builds a client from a copy of conf/ssmm.xml whose poolPath points at a temporary directory. It
 * checks what ssmm_init leaves behind when it returns 1: no submit or deliver queue, a cache
 * manager on that pool holding every configured cache, and one observer. Through the private
 * service field, it then checks that a second init is refused until exitConnection.
 */
package com.neusoft.ssmm.client;

import static org.junit.Assert.*;

import com.neusoft.ssmm.cache.IMapManager;
import com.neusoft.ssmm.comm.SpringBootStrap;
import com.neusoft.ssmm.global.GlobalConfigConstants;
import com.neusoft.ssmm.service.ServiceSupporter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Observable;

import org.junit.Test;

/** ssmm_init sets the client up, then refuses the sample config's licence. */
public class InitTest {

	@Test
	public void initBuildsTheClientAndRefusesTheSampleLicence() throws Exception {
		String pool = Files.createTempDirectory("ssmm-pool").toString();
		File conf = File.createTempFile("ssmm", ".xml");
		// The pattern runs from <poolPath> to the next <, so the element's whole text is replaced
		// and the rest of the file is kept.
		Files.write(conf.toPath(), new String(Files.readAllBytes(new File("conf/ssmm.xml").toPath()), "UTF-8")
				.replaceFirst("<poolPath>[^<]*<", "<poolPath>" + pool + "<").getBytes("UTF-8"));
		SSMMClientImpl client = new SSMMClientImpl();
		assertEquals(1, client.ssmm_init(1, conf.getPath()));
		assertNull(field(client, "ssmmSubmitQueue"));
		assertNull(field(client, "ssmmDeliverQueue"));

		IMapManager caches = (IMapManager) SpringBootStrap.getInstance().getBean("cacheManager");
		assertEquals(pool, caches.getCachePath()); // from the parsed config
		assertEquals(new HashSet<>(Arrays.asList(GlobalConfigConstants.CACHE_ALL_NAMES)),
				new HashSet<>(caches.listAllCacheNames()));
		// the connector manager listens for link events
		assertEquals(1, ((Observable) SpringBootStrap.getInstance().getBean("observable")).countObservers());
		// every step passed: a second init is refused until exit
		ServiceSupporter service = (ServiceSupporter) field(client, "service");
		assertEquals(1, service.ssmmInit(1, conf.getPath()));
		assertEquals(0, service.exitConnection());
		assertEquals(0, service.ssmmInit(1, conf.getPath()));
	}

	/**
	 * Reads a private field by reflection; getDeclaredField looks only at the target's own class,
	 * not at its superclasses.
	 */
	private static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}
}
