/*
 * Logs a CMPP 3.0 client in over two links to the gateway stub and checks each way of sending:
 * queued submits (mode 0) whose responses are looked up by id, waiting submits (mode 1) that
 * return the result, each typed sender's TP_pid, TP_udhi and Msg_Fmt, and how the response store
 * counts and removes entries. All tests share the static client and the stub's submit list, so
 * each test reads the newest record or first drains responses left by earlier tests.
 */
package com.neusoft.ssmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.neusoft.ssmm.client.IdGenerator;
import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.client.SSMMClientImpl;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;
import com.neusoft.ssmm.message.pdu.SSMMSubmitResp;

import ismg.IsmgStub;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Login, connection status, queued and waiting sends, typed messages and submit responses on
 * CMPP 3.0 (0x30), two links.
 */
public class SubmitTest {

	private static SSMMClientImpl client;

	@BeforeClass
	public static void login() throws Exception {
		client = Gateway.login((short) 0x30, "connect_count", "2");
	}

	/**
	 * Returns the newest submit the stub recorded; on an empty list get throws
	 * IndexOutOfBoundsException.
	 */
	private static IsmgStub.Submit last() {
		List<IsmgStub.Submit> submits = Gateway.stub.submits();
		return submits.get(submits.size() - 1);
	}

	@Test
	public void loginOpensTheConfiguredLinksOnPort3() {
		// The stub counts only links whose CONNECT passed authentication, and the client is
		// expected to report the same two.
		assertEquals(2, Gateway.stub.links());
		assertEquals(2, client.ssmm_get_connection_status().getCount());
	}

	@Test
	public void queuedSubmitIsSentAndItsResponseFiledUnderTheId() throws Exception {
		// Mode 0 returns at once with 163 and an id, before the gateway has answered.
		ResultBean queued = client.ssmm_normal_submit(Gateway.submit("hello"), 0);
		assertEquals(163, queued.getError());
		ResultBean rsp = Gateway.await(3000, () -> {
			ResultBean r = client.ssmm_get_rsp_by_id(queued.getId());
			return r.getError() == 0 ? r : null;
		});
		IsmgStub.Submit got = last();
		assertEquals(0x30, got.version);
		assertEquals("hello", new String(got.content, "US-ASCII"));
		// The response is filed under the Msg_Id the stub assigned, written in decimal.
		assertEquals(String.valueOf(got.msgId), rsp.getId());
		assertEquals(0, ((SSMMSubmitResp) rsp.getMsg()).getResult());
	}

	@Test
	public void waitingSubmitReturnsItsResult() throws Exception {
		long start = System.currentTimeMillis();
		assertEquals(0, client.ssmm_normal_submit(Gateway.submit("wait"), 1).getError());
		// The stub answers at once, so a waiting submit should return well within 1 s.
		assertTrue(System.currentTimeMillis() - start < 1000);
		Gateway.stub.failNext(8, 1);
		// A single refusal with result 8 is expected to make the waiting call return 162.
		assertEquals(162, client.ssmm_normal_submit(Gateway.submit("refused"), 1).getError());
		Gateway.stub.setSilent(true);
		try {
			// With no response at all the call is expected to end with 160. The finally block
			// restores answers so that later tests are not left silent.
			assertEquals(160, client.ssmm_normal_submit(Gateway.submit("unanswered"), 1).getError());
		} finally {
			Gateway.stub.setSilent(false);
		}
	}

	@Test
	public void waitingSubmitResultStaysAsReturned() throws Exception {
		Gateway.stub.failNext(8, 1);
		ResultBean refused = client.ssmm_normal_submit(Gateway.submit("refused"), 1);
		// The first ResultBean must still read 162 after a later waiting call has returned 0.
		assertEquals(0, client.ssmm_normal_submit(Gateway.submit("wait"), 1).getError());
		assertEquals(162, refused.getError());
	}

	@Test
	public void typedSubmitsSetTheirPidUdhiAndFormat() throws Exception {
		// Columns are the sender name, then the TP_pid, TP_udhi and Msg_Fmt the stub must see. Pid
		// 7 and udhi 1 are set first so each sender has to overwrite them; for example, unseen
		// must end with pid 64, udhi 0 and fmt 0.
		Object[][] cases = {
				{ "flash", 0, 0, 16 }, { "flash_chinese", 0, 0, 48 }, { "unseen", 64, 0, 0 }, { "replace", 64, 0, 0 },
				{ "returncall", 95, 0, 0 }, { "voice_nosave", 0, 0, 192 }, { "voice_save", 0, 0, 208 },
				{ "voice_save_ucs2", 0, 0, 224 }, { "fax_nosave", 0, 0, 193 }, { "fax_save", 0, 0, 209 },
				{ "fax_save_ucs2", 0, 0, 225 }, { "email_nosave", 0, 0, 194 }, { "email_save", 0, 0, 210 },
				{ "email_save_ucs2", 0, 0, 226 }, { "other_nosave", 0, 0, 195 }, { "other_save", 0, 0, 211 },
				{ "other_save_ucs2", 0, 0, 227 } };
		for (Object[] c : cases) {
			SSMMSubmit submit = Gateway.submit("typed");
			submit.setTPPId((short) 7);
			submit.setTPUdhi((short) 1);
			ResultBean result = send((String) c[0], submit);
			// The sender name is the assertion message, so a failing row can be identified.
			assertEquals(c[0].toString(), 0, result.getError());
			IsmgStub.Submit got = last();
			assertEquals(c[0].toString(), c[1], (int) got.tpPid);
			assertEquals(c[0].toString(), c[2], (int) got.tpUdhi);
			assertEquals(c[0].toString(), c[3], (int) got.msgFmt);
		}
	}

	@Test
	public void idsDoNotRepeatOnceTheSequenceWraps() throws Exception {
		// The first id plus 65535 more makes 65536 calls before the id that is compared.
		String first = IdGenerator.next();
		for (int i = 0; i < 65535; i++) {
			IdGenerator.next();
		}
		Thread.sleep(1000);
		assertNotEquals(first, IdGenerator.next());
	}

	/**
	 * Sends in wait mode 1 through the client method named in the table; other_save_ucs2 and any
	 * unlisted name fall through to the default.
	 */
	private static ResultBean send(String type, SSMMSubmit s) {
		switch (type) {
		case "flash": return client.ssmm_flash_submit(s, 1);
		case "flash_chinese": return client.ssmm_flash_submit_support_chinese(s, 1);
		case "unseen": return client.ssmm_unseen_submit(s, 1);
		case "replace": return client.ssmm_replace_submit(s, 1);
		case "returncall": return client.ssmm_returncall_submit(s, 1);
		case "voice_nosave": return client.ssmm_wait_submit_voice_nosave(s, 1);
		case "voice_save": return client.ssmm_wait_submit_voice_save(s, 1);
		case "voice_save_ucs2": return client.ssmm_wait_submit_voice_save_ucs2(s, 1);
		case "fax_nosave": return client.ssmm_wait_submit_fax_nosave(s, 1);
		case "fax_save": return client.ssmm_wait_submit_fax_save(s, 1);
		case "fax_save_ucs2": return client.ssmm_wait_submit_fax_save_ucs2(s, 1);
		case "email_nosave": return client.ssmm_wait_submit_email_nosave(s, 1);
		case "email_save": return client.ssmm_wait_submit_email_save(s, 1);
		case "email_save_ucs2": return client.ssmm_wait_submit_email_save_ucs2(s, 1);
		case "other_nosave": return client.ssmm_wait_submit_other_nosave(s, 1);
		case "other_save": return client.ssmm_wait_submit_other_save(s, 1);
		default: return client.ssmm_wait_submit_other_save_ucs2(s, 1);
		}
	}

	@Test
	public void responsesAreCountedReadAndRemoved() throws Exception {
		// Drains responses left by other tests. get_rsp is called only while check_rsp reports
		// some, and each call takes one; the loop stops on an empty store or on 150.
		Gateway.await(3000, () -> client.ssmm_check_rsp(60).getLength() == 0 || client.ssmm_get_rsp().getError() == 150);
		// On an empty store the test expects 156 from check_rsp, 150 from get_rsp, 154 for an
		// empty id and 150 for an unknown id.
		assertEquals(156, client.ssmm_check_rsp(0).getError());
		assertEquals(150, client.ssmm_get_rsp().getError());
		assertEquals(154, client.ssmm_get_rsp_by_id("").getError());
		assertEquals(150, client.ssmm_get_rsp_by_id("1").getError());
		ResultBean queued = client.ssmm_normal_submit(Gateway.submit("counted"), 0);
		assertEquals(1, client.ssmm_check_rsp(3000).getLength());
		// With one response stored, the same unknown id now gives 155 instead of 150.
		assertEquals(155, client.ssmm_get_rsp_by_id("1").getError());
		ResultBean rsp = client.ssmm_get_rsp();
		assertEquals(0, rsp.getError());
		assertEquals(0, ((SSMMSubmitResp) rsp.getMsg()).getResult());
		// get_rsp removed the response, so neither the lookup by its id nor a further get_rsp
		// finds anything.
		assertEquals(150, client.ssmm_get_rsp_by_id(queued.getId()).getError());
		assertNull(client.ssmm_get_rsp().getMsg());
	}
}
