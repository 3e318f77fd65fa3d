/*
 * Sends one message from the command line: initialise from conf/ssmm.xml, log in with the account
 * and password arguments, submit the text to the one phone number, fetch the response by the id
 * the submit returned, then log out and close. A non-zero code from init or login ends the process
 * with status 1.
 */
import com.neusoft.ssmm.client.ResultBean;
import com.neusoft.ssmm.client.SSMMClient;
import com.neusoft.ssmm.client.SSMMClientImpl;
import com.neusoft.ssmm.message.pdu.SSMMSubmit;

import java.util.Arrays;

/**
 * What an SP program does: initialise, log in, send one message, read its response, log out.
 * Usage: java -cp ... example/SendExample.java ACCOUNT PASSWORD PHONE TEXT
 */
public class SendExample {

	public static void main(String[] args) throws Exception {
		SSMMClient client = new SSMMClientImpl();
		int init = client.ssmm_init(1, "conf/ssmm.xml");
		if (init != 0) {
			System.out.println("ssmm_init returned " + init + ": no valid licence for this machine in conf/ssmm.xml, stopping.");
			System.exit(1);
		}
		if (client.ssmm_login_ismg(args[0], args[1], (short) 0x30) != 0) {
			System.out.println("login to the gateway failed");
			System.exit(1);
		}
		SSMMSubmit submit = new SSMMSubmit();
		// The account argument also fills Src_Id and Msg_src.
		submit.setSrcId(args[0]);
		submit.setMsgSrc(args[0]);
		submit.setDestTerminalId(Arrays.asList(args[2]));
		// Encoding as US-ASCII turns any character outside that set into '?'.
		submit.setMsgContent(args[3].getBytes("US-ASCII"));
		ResultBean sent = client.ssmm_normal_submit(submit, 0);
		System.out.println("queued as " + sent.getId() + " (" + sent.getError() + ")");
		client.ssmm_check_rsp(5000);
		ResultBean rsp = client.ssmm_get_rsp_by_id(sent.getId());
		System.out.println("response: " + rsp.getError() + " " + rsp.getId());
		client.ssmm_logout_ismg();
		client.ssmm_exit_connection();
		System.exit(0);
	}
}
