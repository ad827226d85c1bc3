/*
 * Removes a VirtualService on POST, while GET only redirects to index.jsp. After the base doPost
 * runs, the "vs" parameter is parsed into host, port, protocol and option. That key is looked up
 * in fresh admin data from L7guiFramework, the "button_remove" label picks an ExecuteMode, and the
 * match goes to a CommandExecuter thread before redirecting to an executive page. Each failure
 * stores a MessageView as "resultMessage" in the session and redirects, so the next JSP can show
 * it. The session also gets "vsName" and, for Save + Sync, "pageTrans".
 */
package org.welvilor.l7.view;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.welvilor.l7.controller.L7vsAdmData;
import org.welvilor.l7.controller.VirtualSetting;
import org.welvilor.l7.model.ExecuteMode;
import org.welvilor.l7.model.L7guiFramework;
import org.welvilor.l7.model.MessageView;
import org.welvilor.l7.model.SessionTransData;

/**
 * This class handles 'VirtualService remove' request.
 */
public class VSRemoveServlet extends L7guiServletBase {
	static final long serialVersionUID = 1L;
	/**
	 * Both servlets in this package log to the shared "l7gui_I/O" category, and each numbered
	 * message marks one entry or exit point.
	 */
	private Logger logger = Logger.getLogger("l7gui_I/O");

	/**
	 * Default constructor.
	 */
	public VSRemoveServlet() {
		if (logger.isDebugEnabled())
			logger.debug("11400 class VSRemoveServlet created.");
	}

	/**
	 * Redirects to index.jsp.
	 * @param request servlet request
	 * @param response servlet response
	 * @exception ServletException a servlet-specific exception occurs during servlet processing.
	 * @exception IOException an I/O-related exception occurs during servlet processing.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		if (logger.isDebugEnabled()) {
			StringBuffer buf = new StringBuffer();
			buf.append("VSRemoveServlet::doGet(HttpServletRequest request, HttpServletResponse response)");
			buf.append(" throws ServletException, IOException in ");
			buf.append("request=(" + request + "), ");
			buf.append("response=(" + response + ")");
			logger.debug("11401 " + buf.toString());
			request.setCharacterEncoding("UTF-8");
			logger.debug("11402 QueryString=\"" + request.getQueryString() + "\"");
		}
		response.sendRedirect("index.jsp");
		if (logger.isDebugEnabled()) {
			logger.debug("11403 VSRemoveServlet::doGet(HttpServletRequest request, HttpServletResponse response)" +
					" throws ServletException, IOException out");
		}
	}

	/**
	 * Executes the received request, and redirect to the page specified in each case.<br>
	 * If the received request is valid, then this method starts a CommandExecuter thread
	 * for the 'VirtualService remove' command.
	 * @param request servlet request
	 * @param response servlet response
	 * @exception ServletException a servlet-specific exception occurs during servlet processing.
	 * @exception IOException an I/O-related exception occurs during servlet processing.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {

		if (logger.isDebugEnabled()) {
			StringBuffer buf = new StringBuffer();
			buf.append("VSRemoveServlet::doPost(HttpServletRequest request, HttpServletResponse response)");
			buf.append(" throws ServletException, IOException in ");
			buf.append("request=(" + request + "), ");
			buf.append("response=(" + response + ")");
			logger.debug("11404 " + buf.toString());
			// The encoding is set before getParameterNames so that the logged values are decoded
			// as UTF-8.
			request.setCharacterEncoding("UTF-8");
			Enumeration<String> keys = request.getParameterNames();
			String post = "";
			// Builds "k1=v1&k2=v2" for the log, and getParameter gives only the first value of a
			// repeated parameter.
			while (keys.hasMoreElements()) {
				if (post.length()!=0)
					post += "&";
				String key = keys.nextElement();
				post += key + "=" + request.getParameter(key);
			}
			logger.debug("11405 PostData=\"" + post + "\"");
		}

		// The inherited login flag is checked only after the base doPost has run on this request.
		super.doPost(request, response);

		// Passing false returns null instead of creating a session, so a request without a live
		// session goes to the final else branch.
		HttpSession session = request.getSession(false);

		if (login && session != null) {
			request.setCharacterEncoding("UTF-8");
			/* Getting request parameter. */
			String post = request.getParameter("vs");
			/* If there is no request parameter, then this request can not be executed. */
			if (post == null) {
				MessageView error = new MessageView(
						21075,
						"l7gui_VirtualService",
						"Please select one of the following VirtualServices.");
				session.setAttribute("resultMessage", error);
				response.sendRedirect("um7state_info.jsp");
				if (logger.isDebugEnabled()) {
					logger.debug("11407 VSRemoveServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
							" throws ServletException, IOException out");
				}
				return;
			}
			/* "<host>:<port>:<protocol>:<option>" */
			String[] params = post.split(":", 4);
			// The limit of 4 keeps extra colons inside the option, so "h:80:p:a:b" gives "h",
			// "80", "p", "a:b". A value with fewer than four parts, such as "h:80", falls to error
			// 41179.
			if (params != null && params.length == 4) {
				/* Create a "<host>:<port> <protocol> <option>" string for the VirtualService to display on jsps. */
				String vsName = params[0] + ":" + params[1] + " " + params[2] + " " + params[3];
				session.setAttribute("vsName", vsName);
				/* Getting VirtualService with which removal is performed. */
				L7guiFramework framework = new L7guiFramework();
				// Admin data is fetched anew on every request, and a null result ends the request
				// with error 41180.
				L7vsAdmData admDataList = framework.getAdmData();
				if (admDataList == null) {
					MessageView error = new MessageView(
							41180,
							"l7gui_VirtualService",
							"Unexpected error.");
					session.setAttribute("resultMessage", error);
					response.sendRedirect("index.jsp");
					if (logger.isDebugEnabled()) {
						logger.debug("11409 VSRemoveServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
								" throws ServletException, IOException out");
					}
					return;
				}
				VirtualSetting vs = null;
				// Linear search that needs all four fields to be equal and stops at the first
				// match. No match leads to vs_remove_fail.jsp with error 41181.
				for (int i=0;i<admDataList.virtualSettings.size();i++) {
					VirtualSetting v = admDataList.virtualSettings.elementAt(i);
					if (	v.virtual.host.equals(params[0]) &&
							v.virtual.port.equals(params[1]) &&
							v.protomod.equals(params[2]) &&
							v.option.equals(params[3])) {
						vs = v;
						break;
					}
				}

				if (vs == null) {
					MessageView error = new MessageView(
							41181,
							"l7gui_VirtualService",
							"Such VirtualService does not exist.");
					session.setAttribute("resultMessage", error);
					response.sendRedirect("vs_remove_fail.jsp");
					if (logger.isDebugEnabled()) {
						logger.debug("11410 VSRemoveServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
								" throws ServletException, IOException out");
					}
					return;
				}

				/* Create a CommandExecuter thread to execute the 'VirtualService remove' command. */
				CommandExecuter thread = new CommandExecuter(session);

				ExecuteMode mode;
				String redirectPage;
				// The label must match "Apply", "Save" or "Save + Sync" exactly. A missing or
				// different label gives error 41182 and no thread is started.
				String button_mode = request.getParameter("button_remove");
				if (button_mode != null && button_mode.equals("Apply")) {
					mode = ExecuteMode.VS_REMOVE_APPLY;
					redirectPage = "vs_remove_executive.jsp";
				} else if (button_mode != null && button_mode.equals("Save")) {
					mode = ExecuteMode.VS_REMOVE_SAVE;
					redirectPage = "vs_remove_executive.jsp";
				} else if (button_mode != null && button_mode.equals("Save + Sync")) {
					mode = ExecuteMode.VS_REMOVE_SAVESYNC;
					redirectPage = "savesync_executive.jsp";
					/* Specify the settings for page transition. */
					SessionTransData trans = new SessionTransData();
					// For Save + Sync, the session stores the page the request came from, the page
					// to show after success, and the page to show on failure.
					trans.sourceURI = "um7state_info.jsp";
					trans.destURI = "vs_remove.jsp";
					trans.errorURI = "vs_remove_fail.jsp";
					session.setAttribute("pageTrans", trans);
				} else {
					MessageView error = new MessageView(
							41182,
							"l7gui_VirtualService",
							"Unexpected error.");
					session.setAttribute("resultMessage", error);
					response.sendRedirect("index.jsp");
					if (logger.isDebugEnabled()) {
						logger.debug("11411 VSRemoveServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
								" throws ServletException, IOException out");
					}
					return;
				}

				// setExecute must run before start so the thread has its mode and target. An
				// exception from either call gives error 41183 and index.jsp, and redirectPage is
				// not used.
				try {
					/* Setting data to the CommandExecuter. */
					thread.setExecute(mode, vs);
					/* Start to execute the CommandExecuter thread. */
					thread.start();
				} catch (Exception e) {
					MessageView error = new MessageView(
							41183,
							"l7gui_VirtualService",
							"Unexpected error.");
					session.setAttribute("resultMessage", error);
					response.sendRedirect("index.jsp");
					if (logger.isDebugEnabled()) {
						logger.debug("11412 VSRemoveServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
								" throws ServletException, IOException out");
					}
					return;
				}

				// The redirect is sent right after start without waiting, so the command goes on
				// running in the thread after the response is sent.
				response.sendRedirect(redirectPage);
				if (logger.isDebugEnabled()) {
					logger.debug("11413 VSRemoveServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
							" throws ServletException, IOException out");
				}
			} else {
				MessageView error = new MessageView(
						41179,
						"l7gui_VirtualService",
						"Unexpected error.");
				session.setAttribute("resultMessage", error);
				response.sendRedirect("index.jsp");
				if (logger.isDebugEnabled()) {
					logger.debug("11408 VSRemoveServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
							" throws ServletException, IOException out");
				}
			}
		} else {
			// With no session there is nowhere to store a message, so the user is only redirected.
			if (session != null) {
				MessageView error = new MessageView(
						41178,
						"l7gui_UserAuthentication",
						"Invalid session.");
				session.setAttribute("resultMessage", error);
			}
			response.sendRedirect("index.jsp");
			if (logger.isDebugEnabled()) {
				logger.debug("11406 VSRemoveServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
						" throws ServletException, IOException out");
			}
		}
	}
}
