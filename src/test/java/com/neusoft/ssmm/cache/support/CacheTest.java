/*
 * Exercises the queue manager, the map manager and the plain cache proxy against one temporary
 * pool directory that all tests share, with the writer period taken from conf/ssmm.xml. Entries
 * are checked in memory, as files under <pool>/<cache>/application/<key>.cache, and after a fresh
 * manager over the same pool has restored them.
 */
package com.neusoft.ssmm.cache.support;

import static org.junit.Assert.*;

import com.neusoft.ssmm.Gateway;
import com.neusoft.ssmm.cache.CacheFullException;
import com.neusoft.ssmm.cache.ICacheProxy;
import com.neusoft.ssmm.main.util.LoadConfigFile;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** Queue and map caches, their listeners, and what they write to and restore from disk. */
public class CacheTest {

	private static String pool;

	@BeforeClass
	public static void config() throws Exception {
		LoadConfigFile conf = LoadConfigFile.getInstance(); // filewriteTime 1 s
		conf.setConfPath("conf/ssmm.xml");
		conf.ParseConfigFile();
		pool = Files.createTempDirectory("ssmm-cache").toString();
	}

	@Test
	public void queueIsFifoBoundedAndSeparateAndTellsListeners() throws Exception {
		// Capacity is 3 per queue; queue b is filled as well, to show that it does not mix with
		// queue a's order or counts.
		DefaultQueuemanager q = start(new DefaultQueuemanager(), 3);
		q.createQueue("a");
		q.createQueue("b");
		ICacheProxy a = q.createCache("a");
		CounterCacheListener counter = new CounterCacheListener();
		CacheListenerImpl net = new CacheListenerImpl();
		a.addCacheListenerList(Arrays.asList(counter, net));
		q.push2QueueNoWait("b", "other");
		// The fourth push finds queue a full and is dropped without any exception reaching the
		// test.
		for (String s : Arrays.asList("1", "2", "3", "dropped")) {
			q.push2QueueNoWait("a", s);
		}
		try {
			// A direct put on the full cache throws, and the exception carries the refused value.
			a.put(null, "refused");
			fail();
		} catch (CacheFullException e) {
			assertEquals("refused", e.getValue());
		}
		assertEquals(3, q.getQueueSize("a"));
		// Peek leaves the head in place and poll takes it, so after two polls there is room for
		// one more push.
		assertEquals("1", q.peakFromQueueNoWait("a"));
		assertEquals("1", q.pollFromQueue("a"));
		assertEquals("2", q.pollFromQueueNoWait("a"));
		q.push2Queue("a", "4");
		assertEquals("3", q.pollFromQueueNoWait("a"));
		assertEquals("4", q.peakFromQueue("a"));
		assertEquals("other", q.peakFromQueueNoWait("b"));
		// Increments count the three stored pushes plus "4"; decrements count the three polls.
		// Peeks and the dropped push count for nothing, which gives 4 and 3.
		assertEquals(4, counter.getIncrement());
		assertEquals(3, counter.getDecrement());
		assertEquals(1, net.getCount());
	}

	@Test
	public void entriesAreWrittenToDiskAndRestored() throws Exception {
		DefaultMapManager m = start(new DefaultMapManager(), 10);
		m.createMap("m");
		m.put2MapNoWait("m", "kept", resp(42, 0)); // idle long enough: the writer takes it at once
		m.put2MapNoWait("m", "gone", resp(43, 0));
		File gone = file("m", "gone");
		// The writer runs in the background, so the test waits up to 5 s for both files to appear.
		Gateway.await(5000, () -> file("m", "kept").exists() && gone.exists());
		assertEquals(43, ((SSMMSubmitResp) m.removeFromMap("m", "gone")).getMsgId());
		assertNull(m.getFromMap("m", "gone"));
		// Removing the entry deletes its file as well, though not at once.
		Gateway.await(5000, () -> !gone.exists());
		m.put2MapNoWait("m", "again", resp(45, 0));
		File again = file("m", "again");
		Gateway.await(5000, again::exists);
		m.put2MapNoWait("m", "again", resp(46, System.currentTimeMillis())); // removed before it is written
		m.removeFromMap("m", "again");
		Gateway.await(5000, () -> !again.exists()); // the copy written earlier goes too
		m.put2MapNoWait("m", "young", resp(44, System.currentTimeMillis()));
		((ExecutorCacheProxy) m.createCache("m")).storedCacheLogoutList(); // writes it however young
		assertTrue(file("m", "young").exists());

		// A new manager over the same pool finds kept and young on restore, and not gone, whose
		// file was deleted.
		DefaultMapManager fresh = start(new DefaultMapManager(), 10);
		fresh.createMap("m");
		fresh.restoreAllKeys("m");
		assertEquals(42, ((SSMMSubmitResp) fresh.getFromMap("m", "kept")).getMsgId());
		assertEquals(44, ((SSMMSubmitResp) fresh.getFromMap("m", "young")).getMsgId());
		assertNull(fresh.getFromMap("m", "gone"));

		// Queue entries are written to disk too: a second manager restores x.
		DefaultQueuemanager q = start(new DefaultQueuemanager(), 5);
		q.createQueue("q");
		q.push2QueueNoWait("q", "x");
		DefaultQueuemanager freshQueue = start(new DefaultQueuemanager(), 5);
		freshQueue.createQueue("q");
		freshQueue.restoreData("q");
		assertEquals("x", freshQueue.peakFromQueueNoWait("q"));
		freshQueue.push2QueueNoWait("q", "y"); // gets a key of its own
		// The restored x stays ahead of the newly pushed y.
		assertEquals("x", freshQueue.pollFromQueueNoWait("q"));
		assertEquals("y", freshQueue.pollFromQueueNoWait("q"));
	}

	@Test
	public void plainProxyCountsKeysOnceLetsGoOfMissesClearsAndRestoresFromItsFile() throws Exception {
		File conf = new File(pool, "d.properties");
		// Capacity 2, not memory only, persisted by OSCache's DiskPersistenceListener under
		// <pool>/d.
		Files.write(conf.toPath(), ("cache.capacity=2\ncache.memory=false\ncache.path=" + new File(pool, "d")
				+ "\ncache.persistence.class=com.opensymphony.oscache.plugins.diskpersistence.DiskPersistenceListener\n").getBytes());
		DefaultCacheProxy d = new DefaultCacheProxy("d", conf.getPath());
		d.startup();
		d.put("k", "1");
		d.put("k", "2"); // an update, not a second entry
		d.put("j", "3");
		// A miss gives null. The thread below reads the same missing key and must end within 5 s,
		// so the first miss must not leave the key held. The thread is a daemon so that a hang
		// cannot keep the JVM running.
		assertNull(d.get("none"));
		Thread next = new Thread(() -> d.get("none"));
		next.setDaemon(true);
		next.start();
		next.join(5000);
		assertFalse("the next reader of a missing key waits", next.isAlive());
		// A second proxy with the same file and path restores both keys, with k holding its
		// updated value.
		DefaultCacheProxy fresh = new DefaultCacheProxy("d", conf.getPath());
		fresh.startup();
		fresh.restoreAllKeys();
		assertEquals(new HashSet<String>(Arrays.asList("j", "k")), new HashSet<String>(Arrays.asList(fresh.getAllKeys())));
		assertEquals("2", fresh.get("k"));

		// This proxy is built from Properties instead of a file and holds entries in memory only;
		// clear drops them.
		Properties memoryOnly = new Properties();
		memoryOnly.setProperty("cache.capacity", "2");
		memoryOnly.setProperty("cache.memory", "true");
		DefaultCacheProxy m = new DefaultCacheProxy("m", memoryOnly);
		m.startup();
		m.put("a", "1");
		m.clear();
		assertNull(m.get("a"));
	}

	/**
	 * Sets the pool and capacity before init and returns the manager as its own type, so tests can
	 * call its methods directly.
	 */
	private static <M extends AbstractCacheManager> M start(M manager, int capacity) {
		manager.setCachePath(pool);
		manager.setCapacity(capacity);
		manager.init();
		return manager;
	}

	private static SSMMSubmitResp resp(long msgId, long updateTime) { // a value the writer can date
		SSMMSubmitResp r = new SSMMSubmitResp();
		r.setMsgId(msgId);
		r.setUpdateTime(updateTime);
		return r;
	}

	private static File file(String cache, String key) {
		return new File(pool, cache + "/application/" + key + ".cache");
	}
}
