/*
 * Lets tests drive servlets without a container. The session and each request are Mockito mocks
 * backed by plain maps, and post returns the one page the servlet redirected to. Before each test,
 * system properties point the admin program, the sync program and the configuration file at
 * project files and at paths from environment variables, and the table is reset to one service.
 * Tests that start a CommandExecuter wait for it through commandResult.
 */
package org.welvilor.l7.view;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.mockito.ArgumentCaptor;
import org.welvilor.l7.model.MessageView;

/**
 * Calls the servlets as the container does, with the settings pointed at the stand-ins in stubs/
 * and at files under target/test-host (L7VSADM_TABLE and L7GUI_PEER_DIR, set by the pom).
 */
public abstract class ServletTestSupport {
	protected static final String SERVICE = "virtual=127.0.0.1:80\n\tprotomod=cinsert\n\toption=--cookie-name monkey\n"
			+ "\tsched=rr\n\treal=127.0.0.2:80 1 0 0\n\treal=127.0.0.3:80 2 0 0\n";
	protected Map<String, Object> attributes = new HashMap<String, Object>();
	protected HttpSession session = mock(HttpSession.class);
	protected File table = new File(System.getenv("L7VSADM_TABLE"));
	protected File peer = new File(System.getenv("L7GUI_PEER_DIR"), "l7vsd.cf");
	/**
	 * The configuration file sits beside the table, so one directory holds both.
	 */
	protected File config = new File(table.getParentFile(), "l7vsd.cf");

	/**
	 * Puts one service with two real servers into the stand-in table, and logs the session in.
	 * @throws Exception the files can not be written
	 */
	@Before
	public void setUpHost() throws Exception {
		table.getParentFile().mkdirs();
		write(table, SERVICE);
		// Deleting both files makes every test start with no configuration file and no synced
		// copy.
		config.delete();
		peer.delete();
		System.setProperty("l7gui.l7vsadm", new File("stubs/l7vsadm").getAbsolutePath());
		System.setProperty("l7gui.sync", new File("stubs/sync").getAbsolutePath());
		System.setProperty("l7gui.config", config.getPath());
		// Session calls are routed into attributes, so tests seed and read session state through
		// the map.
		doAnswer(call -> attributes.put(call.getArgument(0), call.getArgument(1)))
				.when(session).setAttribute(anyString(), any());
		doAnswer(call -> attributes.remove(call.getArgument(0))).when(session).removeAttribute(anyString());
		when(session.getAttribute(anyString())).thenAnswer(call -> attributes.get(call.getArgument(0)));
		// Every test starts logged in; login tests remove or clear this entry.
		attributes.put("login", Boolean.TRUE);
	}

	/**
	 * Posts a form to a servlet.
	 * @param servlet the servlet
	 * @param withSession false for a request without a session
	 * @param form names and values, in turn
	 * @return the page redirected to
	 * @throws Exception the servlet fails
	 */
	protected String post(L7guiServletBase servlet, boolean withSession, String... form) throws Exception {
		Map<String, String[]> parameters = new HashMap<String, String[]>();
		// form holds names and values in turn, so its length must be even. A repeated name keeps
		// its last value, because put replaces the earlier one.
		for (int i = 0; i < form.length; i += 2)
			parameters.put(form[i], new String[] {form[i + 1]});
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getParameterMap()).thenReturn(Collections.unmodifiableMap(parameters));
		when(request.getParameter(anyString())).thenAnswer(call -> {
			String[] values = parameters.get(call.getArgument(0));
			return values == null ? null : values[0];
		});
		// withSession false makes getSession(false) return null, as for a request without a
		// session. getSession(true) still returns the mock.
		when(request.getSession(false)).thenReturn(withSession ? session : null);
		when(request.getSession(true)).thenReturn(session);
		HttpServletResponse response = mock(HttpServletResponse.class);
		servlet.doPost(request, response);
		ArgumentCaptor<String> page = ArgumentCaptor.forClass(String.class);
		// verify fails the test unless sendRedirect was called exactly once.
		verify(response).sendRedirect(page.capture());
		return page.getValue();
	}

	/**
	 * Waits for the CommandExecuter started by a servlet to record its result.
	 * @return true on success
	 * @throws Exception interrupted
	 */
	protected boolean commandResult() throws Exception {
		// Polls every 50 ms for up to 200 tries, about 10 seconds. If the attribute never appears,
		// the return unboxes null and throws NullPointerException, which fails the test.
		for (int i = 0; i < 200 && attributes.get("commandResult") == null; i++)
			Thread.sleep(50);
		return (Boolean)attributes.get("commandResult");
	}

	/**
	 * Returns the id of the message that the last step stored.
	 * @return message id
	 */
	protected int messageId() {
		return ((MessageView)attributes.get("resultMessage")).id;
	}

	/**
	 * Reads a file.
	 * @param file the file
	 * @return its text
	 * @throws Exception it can not be read
	 */
	protected static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Writes a file.
	 * @param file the file
	 * @param text its text
	 * @throws Exception it can not be written
	 */
	protected static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
