/*
 * Tests VSModServlet's modify form. Add and Remove edit the RealServer rows held in "inputVsData",
 * and an invalid field sends the form back with its messages. Apply, Save and Save + Sync start a
 * CommandExecuter, whose effect is checked in the table, the configuration file and the synced
 * copy. Posts without a logged-in session must go back to the login page.
 */
package org.welvilor.l7.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.welvilor.l7.controller.VirtualSetting;
import org.welvilor.l7.model.L7guiFramework;
import org.welvilor.l7.model.MessageView;
import org.welvilor.l7.model.SessionTransData;

/**
 * The jobs of the modify form.
 */
public class VSModServletTest extends ServletTestSupport {

	/**
	 * Posts the form of the seeded service, as vs_modify.jsp shows it, with more fields.
	 * @param more names and values
	 * @return the page redirected to
	 * @throws Exception the servlet fails
	 */
	private String postForm(String... more) throws Exception {
		// Mirrors the seeded service, with empty fields for unset values. Entries in more replace
		// earlier ones of the same name, because post keeps the last value.
		ArrayList<String> form = new ArrayList<String>(Arrays.asList("vip", "127.0.0.1", "port", "80",
				"protomod", "cinsert", "option", "--cookie-name monkey", "sched", "rr", "qos_service", "",
				"qos_service_unit", "bps", "max_conn", "", "check_type", "", "sorry_ip", "",
				"rs1_ip", "127.0.0.2", "rs1_port", "80", "rs1_weight", "1",
				"rs2_ip", "127.0.0.3", "rs2_port", "80", "rs2_weight", "2"));
		form.addAll(Arrays.asList(more));
		return post(new VSModServlet(), true, form.toArray(new String[form.size()]));
	}

	/**
	 * Opens the modify form of the seeded service as vs_modify.jsp does, and posts it with a button.
	 * @param button Apply, Save or Save + Sync
	 * @return the page redirected to
	 * @throws Exception the servlet fails
	 */
	private String modify(String button) throws Exception {
		// oldVsData is taken from the running list, so its key matches the seeded service and the
		// delete step finds it.
		attributes.put("oldVsData", new L7guiFramework().getAdmData().virtualSettings.get(0));
		// Changes sched to wrr, maxconn to 50 and the second RealServer's weight from 2 to 7; the
		// tests look for these values afterwards.
		return postForm("sched", "wrr", "max_conn", "50", "rs2_weight", "7", "button", button);
	}

	@Test
	public void addAppendsTheRowAndRefusesADuplicate() throws Exception {
		assertEquals("vs_modify.jsp", postForm("Add", "Add", "new_ip", "127.0.0.4", "new_port", "8080", "new_weight", "3"));
		VirtualSetting vs = (VirtualSetting)attributes.get("inputVsData");
		assertEquals("[127.0.0.2:80, 127.0.0.3:80, 127.0.0.4:8080]", vs.real.toString());
		assertEquals(3, vs.real.get(2).weight);

		postForm("Add", "Add", "new_ip", "127.0.0.3", "new_port", "80", "new_weight", "5");
		assertEquals(41089, messageId());
		assertEquals(2, ((VirtualSetting)attributes.get("inputVsData")).real.size());
	}

	@Test
	public void removeDropsOnlyTheTickedRow() throws Exception {
		assertEquals("vs_modify.jsp", postForm("Remove", "Remove", "rs1_remove", "on"));
		assertEquals("[127.0.0.3:80]", ((VirtualSetting)attributes.get("inputVsData")).real.toString());
	}

	@Test
	public void anInvalidFieldGoesBackWithItsMessage() throws Exception {
		attributes.put("oldVsData", new VirtualSetting());
		assertEquals("vs_modify.jsp", postForm("vip", "127.0.0.256", "button", "Apply"));
		assertEquals(21048, messageId());
		assertEquals("Invalid value.", ((HashMap<?, ?>)attributes.get("invalidMessage")).get("vip"));
		assertEquals("127.0.0.256", ((VirtualSetting)attributes.get("inputVsData")).virtual.host);
	}

	@Test
	public void applyChangesTheRunningService() throws Exception {
		assertEquals("vs_modify_executive.jsp", modify("Apply"));
		assertTrue(commandResult());
		assertEquals(21049, messageId());
		String list = read(table);
		assertTrue(list, list.contains("\tsched=wrr\n\tmaxconn=50\n"));
		assertTrue(list, list.contains("real=127.0.0.2:80 1 0 0\n\treal=127.0.0.3:80 7 0 0\n"));
		// Apply changes only the running service, so no configuration file appears.
		assertFalse(config.exists());
	}

	@Test
	public void saveReplacesTheSectionOfTheConfigurationFile() throws Exception {
		write(config, SERVICE.replace("127.0.0.1:80", "127.0.0.1:81") + SERVICE);
		assertEquals("vs_modify_executive.jsp", modify("Save"));
		assertTrue(commandResult());
		String saved = read(config);
		assertTrue(saved, saved.startsWith("virtual=127.0.0.1:81\n"));
		assertTrue(saved, saved.contains("virtual=127.0.0.1:80\n\tprotomod=cinsert\n\toption=--cookie-name monkey\n"
				+ "\tsched=wrr\n\tmaxconn=50\n\tsorryflag=0\n\treal=127.0.0.2:80 1 0 0\n\treal=127.0.0.3:80 7 0 0\n"));
		// Splitting on the header gives one more piece than there are headers, so this asserts
		// exactly one.
		assertEquals(1, saved.split("virtual=127.0.0.1:80\n").length - 1);
		assertTrue(read(table).contains("sched=wrr"));
	}

	@Test
	public void saveAndSyncHandsTheFileToThePeer() throws Exception {
		assertEquals("savesync_executive.jsp", modify("Save + Sync"));
		assertTrue(commandResult());
		// The synced copy must match the written file exactly.
		assertEquals(read(config), read(peer));
		assertEquals("um7state_info.jsp", ((SessionTransData)attributes.get("pageTrans")).destURI);
	}

	@Test
	public void aFailingCommandEndsTheRunWithItsErrorText() throws Exception {
		attributes.put("oldVsData", new L7guiFramework().getAdmData().virtualSettings.get(0));
		// Emptying the table after oldVsData is read makes the delete step fail, so the message
		// carries the admin command's error text.
		write(table, "");
		postForm("button", "Apply");
		assertFalse(commandResult());
		MessageView message = (MessageView)attributes.get("resultMessage");
		assertEquals(41093, message.id);
		assertTrue(message.message, message.message.contains("does not exist"));
	}

	@Test
	public void aPostWithoutALoggedInSessionGoesToTheLogin() throws Exception {
		attributes.remove("login");
		assertEquals("index.jsp", postForm("button", "Apply"));
		assertEquals(41087, messageId());
		// VSRemoveServlet reports its own message id, 41178, for a logged-out post.
		assertEquals("index.jsp", post(new VSRemoveServlet(), true, "vs", "x", "button_remove", "Apply"));
		assertEquals(41178, messageId());
		attributes.clear();
		assertEquals("index.jsp", post(new VSModServlet(), false, "button", "Apply"));
		// A request with no session at all must still be redirected, and nothing may be stored.
		assertTrue(attributes.isEmpty());
	}
}
