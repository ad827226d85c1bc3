/*
 * Runs ValidationCheck.vsCheck on a form that passes, with a few fields overridden per case, and
 * checks which fields it marks bad, with which message, and what it writes into the
 * VirtualSetting. The check helper builds the form, runs the check, asserts that the returned flag
 * agrees with an empty invalid map, and leaves the filled setting in vs for the test to inspect
 * afterwards.
 */
package org.welvilor.l7.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.welvilor.l7.controller.VirtualSetting;

/**
 * The rules of ValidationCheck.vsCheck that the modify form rests on.
 */
public class ValidationCheckTest {
	/**
	 * Holds the setting from the latest check call, so assertions on it must follow the call they
	 * refer to.
	 */
	private VirtualSetting vs;

	/**
	 * Checks a valid form with some fields changed.
	 * @param fields names and values
	 * @return the fields found bad, with their messages
	 */
	private HashMap<String, String> check(String... fields) {
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("vip", "10.0.0.1");
		input.put("port", "80");
		input.put("protomod", "sessionless");
		input.put("option", "");
		input.put("sched", "lc");
		// Fields come as name and value pairs that replace the base values; an odd count would
		// index past the array.
		for (int i = 0; i < fields.length; i += 2)
			input.put(fields[i], fields[i + 1]);
		HashMap<String, String> invalid = new HashMap<String, String>();
		vs = new VirtualSetting();
		boolean valid = new ValidationCheck().vsCheck(input, invalid, vs);
		// The invalid map is the failure message, so a mismatch shows which fields were rejected.
		assertEquals(invalid.toString(), invalid.isEmpty(), valid);
		return invalid;
	}

	@Test
	public void requiredFieldsAndAddresses() {
		assertTrue(check().isEmpty());
		// The key joins vip, port, protomod and the empty option with colons.
		assertEquals("10.0.0.1:80:sessionless:", vs.getKey());
		assertEquals("Required fields.", check("vip", "").get("vip"));
		assertEquals("Required fields.", check("port", "").get("port"));
		assertEquals("Required fields.", check("sched", "").get("sched"));
		// Covers the all-zero address, too few and too many parts, a non-digit part and a part
		// over 255.
		for (String vip: new String[] {"0.0.0.0", "10.0.0", "10.0.0.1.2", "10.0.0.x", "10.0.0.256"})
			assertEquals(vip, "Invalid value.", check("vip", vip).get("vip"));
		assertEquals("Invalid value.", check("port", "65536").get("port"));
		assertEquals("Invalid value.", check("protomod", "ftp").get("protomod"));
		assertEquals("Invalid value.", check("sorry_ip", "1.2.3").get("sorry_ip"));
		assertTrue(check("sorry_ip", "10.0.0.9", "sorry_port", "80").isEmpty());
		assertEquals("10.0.0.9:80", vs.sorryserver.toString());
	}

	@Test
	public void checkTypeIsADigitOrANamedType() {
		assertTrue(check("check_type", "5").isEmpty());
		assertTrue(check("check_type", "negotiate").isEmpty());
		assertEquals("Invalid value.", check("check_type", "12").get("check_type"));
		assertEquals("Invalid value.", check("check_type", "connection").get("check_type"));
		assertEquals("Invalid value.", check("check_type", "negotiate-http").get("check_type"));
	}

	@Test
	public void bandwidthIsScaledByItsUnitAfterTheRangeCheck() {
		// 5 Mbps becomes 5000000 and 999 Gbps becomes 999000000000, which only a long holds; the
		// range is checked on the number as typed, so 999 passes while 1000 bps fails.
		assertTrue(check("qos_service", "5", "qos_service_unit", "Mbps", "qos_conn", "999", "qos_conn_unit", "Gbps").isEmpty());
		assertEquals(5000000L, vs.qosservice);
		assertEquals(999000000000L, vs.qosclient);
		assertEquals("Invalid value.", check("qos_service", "1000", "qos_service_unit", "bps").get("qos_service"));
		assertEquals("Invalid value.", check("qos_conn", "1", "qos_conn_unit", "").get("qos_conn"));
		assertEquals("Invalid value.", check("max_conn", "100001").get("max_conn"));
		assertEquals("Invalid value.", check("timeout", "0").get("timeout"));
	}

	@Test
	public void realServerRows() {
		// Row 2 is wholly blank, row 3 lacks its port, row 4 is absent and row 5 is complete.
		HashMap<String, String> invalid = check("rs1_ip", "10.0.0.2", "rs1_port", "80", "rs1_weight", "101",
				"rs2_ip", "", "rs2_port", "", "rs2_weight", "",
				"rs3_ip", "10.0.0.3", "rs3_port", "", "rs3_weight", "1",
				"rs5_ip", "10.0.0.5", "rs5_port", "80", "rs5_weight", "1");
		assertEquals("Invalid value.", invalid.get("rs1_weight"));
		assertEquals("Required fields.", invalid.get("rs3_port"));
		assertEquals(2, invalid.size());
		// Row 1 is kept despite its bad weight, the blank row is skipped, row 3 is kept with an
		// empty port, and row 5 is not read after the gap at row 4.
		assertEquals("[10.0.0.2:80, 10.0.0.3:]", vs.real.toString());
	}

	@Test
	public void sorryFlagIsOnOrOff() {
		assertTrue(check("sorry_flag", "on").isEmpty());
		assertTrue(vs.sorryflag);
		// Leaving the flag out of the form yields false.
		assertTrue(check().isEmpty());
		assertFalse(vs.sorryflag);
		assertEquals("Invalid value.", check("sorry_flag", "yes").get("sorry_flag"));
	}
}
