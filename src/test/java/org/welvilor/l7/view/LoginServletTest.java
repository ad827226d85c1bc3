/*
 * A wrong password leaves the session logged out, so a following VSRemoveServlet post goes to
 * index.jsp. The right password logs the session in, and the same post then reaches
 * um7state_info.jsp.
 */
package org.welvilor.l7.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The login of index.jsp.
 */
public class LoginServletTest extends ServletTestSupport {

	@Test
	public void theRightPasswordLogsInAndAWrongOneIsRefused() throws Exception {
		System.setProperty("l7gui.user", "admin");
		System.setProperty("l7gui.password", "secret");
		// Clearing the map drops the login that setUpHost put in, so the first post starts logged
		// out.
		attributes.clear();
		assertEquals("index.jsp", post(new LoginServlet(), false, "user", "admin", "password", "Secret"));
		assertNull(attributes.get("login"));
		assertEquals(41001, messageId());
		assertEquals("index.jsp", post(new VSRemoveServlet(), true, "button_remove", "Apply"));

		assertEquals("um7state_info.jsp", post(new LoginServlet(), false, "user", "admin", "password", "secret"));
		assertEquals(Boolean.TRUE, attributes.get("login"));
		assertEquals("um7state_info.jsp", post(new VSRemoveServlet(), true, "button_remove", "Apply"));
	}
}
