/*
 * Gives servlets one shared check of the request's login. Subclasses call this doPost and then
 * read the login field.
 */
package org.welvilor.l7.view;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * This class is the base of the servlets that need a logged-in session.
 */
public class L7guiServletBase extends HttpServlet {
	static final long serialVersionUID = 1L;
	private Logger logger = Logger.getLogger("l7gui_I/O");
	/** true when the session of the request is logged in. Set by doPost. */
	protected boolean login;

	/**
	 * Sets login from the session of the request: true when LoginServlet has marked it logged in.
	 * @param request servlet request
	 * @param response servlet response
	 * @exception ServletException a servlet-specific exception occurs during servlet processing.
	 * @exception IOException an I/O-related exception occurs during servlet processing.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		// getSession(false) never creates a session, so a request without one counts as logged
		// out.
		HttpSession session = request.getSession(false);
		// Only Boolean.TRUE counts as logged in; an absent attribute or any other value gives
		// false.
		login = session != null && Boolean.TRUE.equals(session.getAttribute("login"));
		if (logger.isDebugEnabled())
			logger.debug("11480 L7guiServletBase::doPost(HttpServletRequest request, HttpServletResponse response) login=" + login);
	}
}
