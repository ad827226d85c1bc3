/*
 * Checks a posted user and password against two system properties and records the outcome in the
 * session, where L7guiServletBase reads it later. Success stores Boolean.TRUE under "login" and
 * redirects to um7state_info.jsp. Failure removes that attribute and leaves message 41001 for
 * index.jsp.
 */
package org.welvilor.l7.view;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.welvilor.l7.model.MessageView;

/**
 * This class handles the login of index.jsp against the settings l7gui.user and l7gui.password.
 */
public class LoginServlet extends L7guiServletBase {
	static final long serialVersionUID = 1L;
	private Logger logger = Logger.getLogger("l7gui_I/O");

	/**
	 * Redirects to index.jsp.
	 * @param request servlet request
	 * @param response servlet response
	 * @exception ServletException a servlet-specific exception occurs during servlet processing.
	 * @exception IOException an I/O-related exception occurs during servlet processing.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		// A GET never logs in; it only sends the browser back to the login page.
		response.sendRedirect("index.jsp");
	}

	/**
	 * Marks the session logged in and redirects to um7state_info.jsp when the posted user and
	 * password match the settings; otherwise redirects to index.jsp with a message.
	 * @param request servlet request
	 * @param response servlet response
	 * @exception ServletException a servlet-specific exception occurs during servlet processing.
	 * @exception IOException an I/O-related exception occurs during servlet processing.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		String user = request.getParameter("user");
		String password = request.getParameter("password");
		if (logger.isDebugEnabled())
			logger.debug("11440 LoginServlet::doPost(HttpServletRequest request, HttpServletResponse response) in user=" + user);
		String settingUser = System.getProperty("l7gui.user");
		String settingPassword = System.getProperty("l7gui.password");
		// The session is created if it is absent, since both outcomes store something in it.
		HttpSession session = request.getSession(true);
		// When either property is unset, no login succeeds. equals is called on the settings, so a
		// missing form field just fails to match.
		if (settingUser != null && settingPassword != null &&
				settingUser.equals(user) && settingPassword.equals(password)) {
			session.setAttribute("login", Boolean.TRUE);
			response.sendRedirect("um7state_info.jsp");
		} else {
			MessageView error = new MessageView(
					41001,
					"l7gui_UserAuthentication",
					"Invalid user or password.");
			// Removing the attribute on failure also logs out a session that was logged in before.
			session.removeAttribute("login");
			session.setAttribute("resultMessage", error);
			response.sendRedirect("index.jsp");
		}
		if (logger.isDebugEnabled())
			logger.debug("11441 LoginServlet::doPost(HttpServletRequest request, HttpServletResponse response) out");
	}
}
