/*
 * Points each OS's configured command at echo so that the parser reads fixed text, then checks the
 * MAC it picks out for each OS name. It also checks that an unknown OS throws IOException and that
 * output with no MAC throws ParseException. The tests set static fields of GlobalConfigConstants
 * and leave them set afterwards.
 */
package com.neusoft.ssmm.client;

import static org.junit.Assert.*;

import com.neusoft.ssmm.global.GlobalConfigConstants;

import java.io.IOException;
import java.text.ParseException;

import org.junit.Test;

/** The command configured for the OS is run and the MAC taken from what it prints. */
public class MacAddressParserTest {

	private final MacAddressParser parser = new MacAddressParser();

	@Test
	public void eachSystemRunsItsCommandAndParsesItsMac() throws Exception {
		// Linux, SunOS and HP-UNIX append " <local IP>" to the command, for arp
		GlobalConfigConstants.LINUX_PATH = "/bin/";
		// The appended IP only becomes more echoed text, so the output stays a single arp-style
		// line.
		GlobalConfigConstants.LINUX_COMMAND = "echo ? (10.0.0.1) at 00:1c:c4:1b:42:a0 [ether] on eth0";
		GlobalConfigConstants.SOLARIS_COMMAND = "/bin/echo host (10.0.0.1) at 0:3:ba:1b:42:a0";
		GlobalConfigConstants.HP_UNIX_PATH = "/bin/";
		GlobalConfigConstants.HP_UNIX_COMMAND = "echo host (10.0.0.1) at 0:30:6e:b:c:d ether";
		// The Java string holds backslash-n, which echo -e turns into line breaks. This gives an
		// ipconfig-style listing whose MAC uses dashes and upper case.
		GlobalConfigConstants.WIN_COMMAND = "/bin/echo -e Windows IP\\n Description . . : Intel PRO-1000 NIC\\n"
				+ " Physical Address. . : 00-1C-C4-1B-42-A0";
		GlobalConfigConstants.SCO_UNIX_COMMAND = "/bin/echo -e lan0\\n net0 00:1c:c4:1b:42:a1 up";
		// Each expected MAC is exactly the echoed text, with single-digit groups, separators and
		// case kept as printed.
		String[][] cases = { { "Linux", "00:1c:c4:1b:42:a0" }, { "SunOS", "0:3:ba:1b:42:a0" },
				{ "HP-UNIX", "0:30:6e:b:c:d" }, { "Windows XP", "00-1C-C4-1B-42-A0" },
				{ "SCO UNIX", "00:1c:c4:1b:42:a1" } };
		for (String[] c : cases) {
			GlobalConfigConstants.OS = c[0];
			assertEquals(c[0], c[1], parser.getMacAddress());
		}
	}

	@Test(expected = IOException.class)
	public void unknownSystemFails() throws Exception {
		GlobalConfigConstants.OS = "Plan 9";
		parser.getMacAddress();
	}

	@Test(expected = ParseException.class)
	public void arpOutputWithoutMacFails() throws Exception {
		GlobalConfigConstants.OS = "Linux";
		GlobalConfigConstants.LINUX_PATH = "/bin/";
		GlobalConfigConstants.LINUX_COMMAND = "echo ? (10.0.0.1) at <incomplete> on eth0";
		parser.getMacAddress();
	}

	@Test
	public void outputWithoutMacFailsInEachParser() throws Exception {
		// arp's line for an unresolved host, and ipconfig lines that hold no adapter address
		IMacAddressParser[] parsers = { new LinuxParseMacAddress(), new WindowsParseMacAddress() };
		String[] outputs = { "? (10.0.0.1) at <incomplete>\n", "Windows IP\n Description . . : Intel PRO-1000 NIC\n" };
		for (int i = 0; i < parsers.length; i++) {
			try {
				// fail sits inside the try. If a parser returns a value, fail's AssertionError is
				// not a ParseException, so it escapes and fails the test.
				fail(outputs[i] + " gave " + parsers[i].parseMacAddress(outputs[i]));
			} catch (ParseException expected) {
			}
		}
	}
}
