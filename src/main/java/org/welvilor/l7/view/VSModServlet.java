package org.welvilor.l7.view;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.welvilor.l7.controller.EndPoint;
import org.welvilor.l7.controller.VirtualSetting;
import org.welvilor.l7.model.ExecuteMode;
import org.welvilor.l7.model.MessageView;
import org.welvilor.l7.model.SessionTransData;

/**
 * This class handles 'VirtualService modify' requests.
 */
public class VSModServlet extends L7guiServletBase {
	static final long serialVersionUID = 1L;
	private Logger logger = Logger.getLogger("l7gui_I/O");

	/**
	 * Default constructor.
	 */
	public VSModServlet() {
		if (logger.isDebugEnabled())
			logger.debug("11349 class VSModServlet created.");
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
			buf.append("VSModServlet::doGet(HttpServletRequest request, HttpServletResponse response)");
			buf.append(" throws ServletException, IOException in ");
			buf.append("request=(" + request + "), ");
			buf.append("response=(" + response + ")");
			logger.debug("11350 " + buf.toString());
			request.setCharacterEncoding("UTF-8");
			logger.debug("11351 QueryString=\"" + request.getQueryString() + "\"");
		}
		response.sendRedirect("index.jsp");
		if (logger.isDebugEnabled()) {
			logger.debug("11352 VSModServlet::doGet(HttpServletRequest request, HttpServletResponse response)" +
					" throws ServletException, IOException out");
		}
	}

	/**
	 * Executes the received request, and redirect to the page specified in each case.<br>
	 * If the received request is valid, then this method starts a CommandExecuter thread
	 * for the 'VirtualService modify' command.
	 * @param request servlet request
	 * @param response servlet response
	 * @exception ServletException a servlet-specific exception occurs during servlet processing.
	 * @exception IOException an I/O-related exception occurs during servlet processing.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {

		if (logger.isDebugEnabled()) {
			StringBuffer buf = new StringBuffer();
			buf.append("VSModServlet::doPost(HttpServletRequest request, HttpServletResponse response)");
			buf.append(" throws ServletException, IOException in ");
			buf.append("request=(" + request + "), ");
			buf.append("response=(" + response + ")");
			logger.debug("11353 " + buf.toString());
			request.setCharacterEncoding("UTF-8");
			Enumeration<String> keys = request.getParameterNames();
			String post = "";
			while (keys.hasMoreElements()) {
				if (post.length()!=0)
					post += "&";
				String key = keys.nextElement();
				post += key + "=" + request.getParameter(key);
			}
			logger.debug("11354 PostData=\"" + post + "\"");
		}

		super.doPost(request, response);

		// getSession(false) never creates a session, so a request without one falls into the
		// rejection branch below.
		HttpSession session = request.getSession(false);

		// login is read only after the base doPost has run.
		if (login && session != null) {
			request.setCharacterEncoding("UTF-8");
			/* Getting request parameters. */
			HashMap<String, String[]> parameterMap = new HashMap<String, String[]>(request.getParameterMap());
			/* If there is no request parameter, then this request can not be executed. */
			if (parameterMap == null) {
				MessageView error = new MessageView(
						41088,
						"l7gui_VirtualService",
						"Unexpected error.");
				session.setAttribute("resultMessage", error);
				response.sendRedirect("index.jsp");
				if (logger.isDebugEnabled()) {
					logger.debug("11356 VSModServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
							" throws ServletException, IOException out");
				}
				return;
			}
			/* Generate the HashMap of request parameters. */
			HashMap<String, String> inputVsMap = new HashMap<String, String>();
			ArrayList<Integer> realRemoveKey = new ArrayList<Integer>();
			Iterator<String> i = parameterMap.keySet().iterator();
			while(i.hasNext()) {
				String key = i.next();
				/* Generate a list of index for selected RealServers. */
				Pattern p = Pattern.compile("rs(\\d+)_remove");
				Matcher m = p.matcher(key);
				// A key such as "rs3_remove" yields index 3, so rs3_ip, rs3_port and rs3_weight
				// are emptied below, and ValidationCheck skips the row. A key with no digits
				// between "rs" and "_remove" does not match.
				if (m.matches()) {
					realRemoveKey.add(Integer.parseInt(m.group(1)));
				}
				// Only the first value of each parameter is kept. Later values of a repeated name
				// are dropped.
				inputVsMap.put(key, parameterMap.get(key)[0]);
			}
			/* Remove selected RealServers. */
			if (inputVsMap.containsKey("Remove") && realRemoveKey.size()>0) {
				for (int key: realRemoveKey) {
					try {
						inputVsMap.put("rs" + key + "_ip", "");
						inputVsMap.put("rs" + key + "_port", "");
						inputVsMap.put("rs" + key + "_weight", "");
					} catch (Exception ignore) {
						;
					}
				}
			}
			/* Validate input data. */
			HashMap<String, String> invalidMap = new HashMap<String, String>();
			boolean validationFlag = true;
			VirtualSetting vs = new VirtualSetting();
			ValidationCheck val = new ValidationCheck();
			// vsCheck fills vs and invalidMap from the input map. Its result is acted on only
			// after the Add and Remove cases have returned.
			validationFlag = val.vsCheck(inputVsMap, invalidMap, vs);
			/* Add new RealServer to the VirtualService data. */
			if (inputVsMap.containsKey("Add")) {
				String new_ip = inputVsMap.get("new_ip");
				String new_port = inputVsMap.get("new_port");
				String new_weight = inputVsMap.get("new_weight");
				if (new_ip != null && new_port != null && new_weight != null &&
						new_ip.length()!=0 && new_port.length()!=0 && new_weight.length()!=0) {
					// If the weight is not an integer, parseInt throws. The catch then stores an
					// error and the new RealServer is not added.
					try {
						EndPoint new_real = new EndPoint(new_ip, new_port, Integer.parseInt(new_weight), 0L, 0L);
						for (EndPoint real: vs.real) {
							// Duplicates are found through EndPoint.equals. On a match the error
							// is stored, but the form is still shown with the unchanged list.
							if (real.equals(new_real)) {
								new_real = null;
								MessageView error = new MessageView(
										41089,
										"l7gui_VirtualService",
										"Already the same RealServer exists.");
								session.setAttribute("resultMessage", error);
								break;
							}
						}
						if (new_real != null) {
							vs.real.add(new_real);
						}
					} catch (NumberFormatException e) {
						MessageView error = new MessageView(
								41095,
								"l7gui_VirtualService",
								"The weight of the RealServer is invalid.");
						session.setAttribute("resultMessage", error);
					}
				}
			}
			/* Save the VS data to the session. */
			if (inputVsMap.containsKey("Remove") || inputVsMap.containsKey("Add")) {
				session.setAttribute("inputVsData", vs);
				response.sendRedirect("vs_modify.jsp");
				if (logger.isDebugEnabled()) {
					logger.debug("11357 VSModServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
							" throws ServletException, IOException out");
				}
				return;
			}
			/* If the input data is invalid, then redirect to the 'VirtualService modify' page. */
			if (!validationFlag) {
				MessageView error = new MessageView(
						21048,
						"l7gui_VirtualService",
						"Validation error.");
				session.setAttribute("resultMessage", error);
				session.setAttribute("inputVsData", vs);
				session.setAttribute("invalidMessage", invalidMap);
				response.sendRedirect("vs_modify.jsp");
				if (logger.isDebugEnabled()) {
					logger.debug("11358 VSModServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
							" throws ServletException, IOException out");
				}
				return;
			}
			/* Getting VirtualService with which modification is performed. */
			VirtualSetting oldVs = (VirtualSetting)session.getAttribute("oldVsData");
			if (oldVs == null) {
				MessageView error = new MessageView(
						41090,
						"l7gui_VirtualService",
						"Unexpected error.");
				session.setAttribute("resultMessage", error);
				response.sendRedirect("index.jsp");
				if (logger.isDebugEnabled()) {
					logger.debug("11359 VSModServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
							" throws ServletException, IOException out");
				}
				return;
			}
			/* Create a "<host>:<port> <protocol> <option>" string for oldVs to display on jsps. */
			String vsName = oldVs.virtual.host + ":" + oldVs.virtual.port + " " + oldVs.protomod + " " + oldVs.option;
			session.setAttribute("vsName", vsName);

			/* Create a CommandExecuter thread to execute the 'VirtualService modify' command. */
			CommandExecuter thread = new CommandExecuter(session);

			ExecuteMode mode;
			String redirectPage;
			String button_mode = inputVsMap.get("button");
			// The button label selects the mode. A missing or unknown label ends at index.jsp with
			// error 41091.
			if (button_mode != null && button_mode.equals("Apply")) {
				mode = ExecuteMode.VS_MODIFY_APPLY;
				redirectPage = "vs_modify_executive.jsp";
			} else if (button_mode != null && button_mode.equals("Save")) {
				mode = ExecuteMode.VS_MODIFY_SAVE;
				redirectPage = "vs_modify_executive.jsp";
			} else if (button_mode != null && button_mode.equals("Save + Sync")) {
				mode = ExecuteMode.VS_MODIFY_SAVESYNC;
				redirectPage = "savesync_executive.jsp";
				/* Specify the settings for page transition. */
				SessionTransData trans = new SessionTransData();
				trans.sourceURI = "vs_modify.jsp";
				trans.destURI = "um7state_info.jsp";
				trans.errorURI = "vs_modify_fail.jsp";
				session.setAttribute("pageTrans", trans);
			} else {
				MessageView error = new MessageView(
						41091,
						"l7gui_VirtualService",
						"Unexpected error.");
				session.setAttribute("resultMessage", error);
				response.sendRedirect("index.jsp");
				if (logger.isDebugEnabled()) {
					logger.debug("11360 VSModServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
							" throws ServletException, IOException out");
				}
				return;
			}

			// The data has to be set before start. If either call throws, the user goes to
			// index.jsp instead of the executive page.
			try {
				/* Setting data to the CommandExecuter. */
				thread.setExecute(mode, oldVs, vs);
				/* Start to execute the CommandExecuter thread. */
				thread.start();
			} catch (Exception e) {
				MessageView error = new MessageView(
						41092,
						"l7gui_VirtualService",
						"Unexpected error.");
				session.setAttribute("resultMessage", error);
				response.sendRedirect("index.jsp");
				if (logger.isDebugEnabled()) {
					logger.debug("11361 VSModServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
							" throws ServletException, IOException out");
				}
				return;
			}

			response.sendRedirect(redirectPage);
			if (logger.isDebugEnabled()) {
				logger.debug("11362 VSModServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
						" throws ServletException, IOException out");
			}
		} else {
			// With no session there is nowhere to keep a message, so only the redirect happens.
			if (session != null) {
				MessageView error = new MessageView(
						41087,
						"l7gui_UserAuthentication",
						"Invalid session.");
				session.setAttribute("resultMessage", error);
			}
			response.sendRedirect("index.jsp");
			if (logger.isDebugEnabled()) {
				logger.debug("11355 VSModServlet::doPost(HttpServletRequest request, HttpServletResponse response)" +
						" throws ServletException, IOException out");
			}
		}
	}
}
