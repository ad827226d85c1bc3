/*
 * Posts the remove form to VSRemoveServlet and checks the page it forwards to, the message id it
 * sets and, for Save + Sync, what is left in the config file and the copy handed to the peer.
 */
package org.welvilor.l7.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The jobs of the remove form of um7state_info.jsp.
 */
public class VSRemoveServletTest extends ServletTestSupport {
	/**
	 * Form value that names the service to remove; the tests append a character to it to name a
	 * service that does not exist.
	 */
	private static final String KEY = "127.0.0.1:80:cinsert:--cookie-name monkey";

	@Test
	public void noSelectionAsksForOne() throws Exception {
		assertEquals("um7state_info.jsp", post(new VSRemoveServlet(), true, "button_remove", "Apply"));
		assertEquals(21075, messageId());
	}

	@Test
	public void anUnknownServiceIsRefused() throws Exception {
		assertEquals("vs_remove_fail.jsp", post(new VSRemoveServlet(), true, "vs", KEY + "x", "button_remove", "Apply"));
		assertEquals(41181, messageId());
	}

	@Test
	public void applyRemovesTheRunningService() throws Exception {
		assertEquals("vs_remove_executive.jsp", post(new VSRemoveServlet(), true, "vs", KEY, "button_remove", "Apply"));
		assertTrue(commandResult());
		assertEquals(21076, messageId());
		assertEquals("", read(table));
	}

	@Test
	public void saveAndSyncDropsTheSectionAndHandsTheFileOn() throws Exception {
		// A second section on port 81 is written so that the file still holds something once the
		// port 80 section is dropped.
		String other = SERVICE.replace("127.0.0.1:80", "127.0.0.1:81");
		write(config, SERVICE + other);
		assertEquals("savesync_executive.jsp", post(new VSRemoveServlet(), true, "vs", KEY, "button_remove", "Save + Sync"));
		assertTrue(commandResult());
		assertFalse(read(config).contains("127.0.0.1:80"));
		// The kept section must now open the file, and the peer's copy must match it byte for
		// byte.
		assertTrue(read(config).startsWith("virtual=127.0.0.1:81\n"));
		assertEquals(read(config), read(peer));
	}
}
