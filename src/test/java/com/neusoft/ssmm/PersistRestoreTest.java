/*
 * Checks that queued submits survive a restart. The @BeforeClass runs main in a child JVM on a
 * fresh temp pool folder, collects the QUEUED lines it prints and requires exit code 0. This JVM
 * then inits with flag 0 on the same folder. The tests look for the files on disk, read the
 * contents back and compare sequence numbers with those the child printed.
 */
package com.neusoft.ssmm;

import static org.junit.Assert.*;

import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.cache.support.ExecutorCacheProxy;
import com.neusoft.ssmm.client.SSMMClientImpl;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The earlier run is a child JVM (main below) on the same pool folder: it queues two
 * submits without logging in and exits. This JVM is the next run, started with flag 0.
 */
public class PersistRestoreTest {

	private static final String[] TEXTS = { "first", "second" };

	private static final List<String[]> queued = new ArrayList<String[]>();

	private static SSMMClientImpl client;

	public static void main(String[] args) throws Exception {
		Gateway.pool = new File(args[0]);
		SSMMClientImpl c = Gateway.init(1);
		for (String text : TEXTS) {
			ResultBean r = c.ssmm_normal_submit(Gateway.submit(text), 0);
			// Prints id and pk_seq, which the parent uses to find each file and to compare later
			// sequence numbers.
			System.out.println("QUEUED " + r.getId() + " " + ((SSMMSubmit) r.getMsg()).getHeader().getPk_seq());
		}
		ExecutorCacheProxy proxy = new ExecutorCacheProxy(); // written by its exit hook, however young
		proxy.startup();
		SSMMSubmit young = Gateway.submit("at exit");
		young.setUpdateTime(System.currentTimeMillis());
		proxy.put("atexit", young);
		c.ssmm_exit_connection();
		// Ends the child so its exit hooks run and the parent's waitFor gets 0.
		System.exit(0);
	}

	@BeforeClass
	public static void earlierRunThenInitWithFlagZero() throws Exception {
		Gateway.pool = Files.createTempDirectory("ssmm-pool").toFile();
		// Uses the same java binary and class path, passing the pool folder. Stderr is merged into
		// stdout, so reading to the end cannot stall on a full error pipe.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				PersistRestoreTest.class.getName(), Gateway.pool.getPath()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		for (String line; (line = out.readLine()) != null;) {
			if (line.startsWith("QUEUED ")) {
				queued.add(line.split(" "));
			}
		}
		assertEquals(0, p.waitFor());
		assertEquals(TEXTS.length, queued.size());
		client = Gateway.init(0);
	}

	@Test
	public void submitsLeftQueuedAreOnDiskAndComeBack() throws Exception {
		for (int i = 0; i < TEXTS.length; i++) {
			String id = queued.get(i)[1];
			// Each queued submit is a file named by its id under submit_q/application in the pool
			// folder.
			assertTrue(new File(Gateway.pool, "submit_q/application/" + id + ".cache").isFile());
			assertEquals(TEXTS[i], client.getSSMMSubmitContentById(id).getMsgContent());
		}
	}

	@Test
	public void pendingEntriesAreWrittenWhenTheEarlierRunExits() {
		assertTrue(new File(Gateway.pool, "application/atexit.cache").isFile());
	}

	@Test
	public void sequenceIdsAfterRestoreSkipThoseIssuedBefore() throws Exception {
		int seq = ((SSMMSubmit) client.ssmm_normal_submit(Gateway.submit("third"), 0).getMsg()).getHeader().getPk_seq();
		for (String[] q : queued) {
			// The new pk_seq must be above every one the child issued before it exited.
			assertTrue(seq + " after " + q[2], seq > Integer.parseInt(q[2]));
		}
	}
}
