<%@ include file="common.jspf" %>
<% if (!Boolean.TRUE.equals(session.getAttribute("login"))) { response.sendRedirect("index.jsp"); return; } %>
<%!
	/**
	 * Returns a text field with its value, and the message of a bad value beside it.
	 * @param name the parameter name
	 * @param value the value, or null
	 * @param invalid the messages of the bad values
	 * @return the HTML
	 */
	static String field(String name, Object value, Map<String, String> invalid) {
		return "<input type=\"text\" name=\"" + name + "\" value=\"" + escape(value) + "\"> " + escape(invalid.get(name));
	}

	/**
	 * Returns a number as the form shows it: empty when it is not set.
	 * @param value the number
	 * @return its text
	 */
	static String number(long value) {
		return value == 0 ? "" : String.valueOf(value);
	}

	/**
	 * Returns a bandwidth field with its unit, in the unit that keeps the number within 0-999.
	 * @param name the parameter name; the unit is name_unit
	 * @param bps the bandwidth in bps
	 * @param invalid the messages of the bad values
	 * @return the HTML
	 */
	static String bandwidth(String name, long bps, Map<String, String> invalid) {
		String[] units = {"bps", "Kbps", "Mbps", "Gbps"};
		int unit = 0;
		while (unit < units.length - 1 && bps > 999 && bps % 1000 == 0) {
			bps /= 1000;
			unit++;
		}
		StringBuilder html = new StringBuilder(field(name, number(bps), invalid));
		html.append("<select name=\"" + name + "_unit\">");
		for (int i = 0; i < units.length; i++)
			html.append("<option" + (i == unit ? " selected" : "") + ">" + units[i] + "</option>");
		return html.append("</select>").toString();
	}
%>
<%
	String key = request.getParameter("vs");
	if (key != null) {
		/* Open the form of the service. */
		L7vsAdmData admData = new L7guiFramework().getAdmData();
		VirtualSetting found = null;
		for (int i = 0; admData != null && i < admData.virtualSettings.size(); i++)
			if (key.equals(admData.virtualSettings.get(i).getKey()))
				found = admData.virtualSettings.get(i);
		if (found == null) {
			session.setAttribute("resultMessage", new MessageView(41094, "l7gui_VirtualService", "Such VirtualService does not exist."));
			response.sendRedirect("um7state_info.jsp");
			return;
		}
		session.setAttribute("oldVsData", found);
		session.setAttribute("inputVsData", found);
		session.removeAttribute("invalidMessage");
	}
	VirtualSetting vs = (VirtualSetting)session.getAttribute("inputVsData");
	if (vs == null) {
		response.sendRedirect("um7state_info.jsp");
		return;
	}
	@SuppressWarnings("unchecked")
	Map<String, String> invalid = (Map<String, String>)session.getAttribute("invalidMessage");
	session.removeAttribute("invalidMessage");
	if (invalid == null)
		invalid = new HashMap<String, String>();
%>
<html><head><title>VirtualService modify</title></head><body>
<h1>VirtualService modify</h1>
<%@ include file="message.jspf" %>
<form method="post" action="VSModServlet">
<table>
<tr><td>Virtual IP</td><td><%= field("vip", vs.virtual.host, invalid) %></td></tr>
<tr><td>Port</td><td><%= field("port", vs.virtual.port, invalid) %></td></tr>
<tr><td>Protocol module (cinsert, url, sslid, sessionless)</td><td><%= field("protomod", vs.protomod, invalid) %></td></tr>
<tr><td>Option</td><td><%= field("option", vs.option, invalid) %></td></tr>
<tr><td>Schedule (rr, wrr, lc)</td><td><%= field("sched", vs.sched, invalid) %></td></tr>
<tr><td>Bandwidth of the service</td><td><%= bandwidth("qos_service", vs.qosservice, invalid) %></td></tr>
<tr><td>Bandwidth of each client</td><td><%= bandwidth("qos_conn", vs.qosclient, invalid) %></td></tr>
<tr><td>Maximum connections</td><td><%= field("max_conn", number(vs.maxconn), invalid) %></td></tr>
<tr><td>Health check interval</td><td><%= field("timeout", number(vs.timeout), invalid) %></td></tr>
<tr><td>Health check type</td><td><%= field("check_type", vs.checktype, invalid) %></td></tr>
<tr><td>Health check service</td><td><%= field("check_service", vs.service, invalid) %></td></tr>
<tr><td>Quiescent (yes, no)</td><td><%= field("quiescent", vs.quiescent, invalid) %></td></tr>
<tr><td>Down callback</td><td><%= field("down_callback", vs.downcallback, invalid) %></td></tr>
<tr><td>Up callback</td><td><%= field("up_callback", vs.upcallback, invalid) %></td></tr>
<tr><td>Health check port</td><td><%= field("check_port", number(vs.checkport), invalid) %></td></tr>
<tr><td>Request</td><td><%= field("request", vs.request, invalid) %></td></tr>
<tr><td>Receive</td><td><%= field("receive", vs.receive, invalid) %></td></tr>
<tr><td>HTTP method (GET, HEAD)</td><td><%= field("method", vs.httpmethod, invalid) %></td></tr>
<tr><td>Virtual host</td><td><%= field("virtual_host", vs.virtualhost, invalid) %></td></tr>
<tr><td>Login user</td><td><%= field("login_user", vs.login, invalid) %></td></tr>
<tr><td>Login password</td><td><%= field("login_pass", vs.passwd, invalid) %></td></tr>
<tr><td>Database</td><td><%= field("db", vs.database, invalid) %></td></tr>
<tr><td>Sorry server IP</td><td><%= field("sorry_ip", vs.sorryserver.host, invalid) %></td></tr>
<tr><td>Sorry server port</td><td><%= field("sorry_port", vs.sorryserver.port, invalid) %></td></tr>
<tr><td>Sorry server takes all connections</td><td><input type="checkbox" name="sorry_flag" value="on"<%= vs.sorryflag ? " checked" : "" %>> <%= escape(invalid.get("sorry_flag")) %></td></tr>
</table>
<h2>Real servers</h2>
<table>
<tr><th>Remove</th><th>IP</th><th>Port</th><th>Weight</th></tr>
<% for (int i = 1; i <= vs.real.size(); i++) { EndPoint real = vs.real.get(i - 1); %>
<tr><td><input type="checkbox" name="rs<%= i %>_remove" value="on"></td>
<td><%= field("rs" + i + "_ip", real.host, invalid) %></td>
<td><%= field("rs" + i + "_port", real.port, invalid) %></td>
<td><%= field("rs" + i + "_weight", real.weight, invalid) %></td></tr>
<% } %>
<tr><td></td><td><input type="text" name="new_ip"></td><td><input type="text" name="new_port"></td>
<td><input type="text" name="new_weight"> <input type="submit" name="Add" value="Add"></td></tr>
</table>
<p><input type="submit" name="Remove" value="Remove"> the ticked real servers</p>
<p>Modify: <input type="submit" name="button" value="Apply">
<input type="submit" name="button" value="Save">
<input type="submit" name="button" value="Save + Sync"></p>
</form>
<p><a href="um7state_info.jsp">Virtual services</a></p>
</body></html>
