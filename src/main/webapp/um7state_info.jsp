<%@ include file="common.jspf" %>
<% if (!Boolean.TRUE.equals(session.getAttribute("login"))) { response.sendRedirect("index.jsp"); return; } %>
<html><head><title>Virtual services</title></head><body>
<h1>Virtual services</h1>
<%@ include file="message.jspf" %>
<%
	L7vsAdmData admData = new L7guiFramework().getAdmData();
	if (admData == null) {
%><p>The virtual services can not be listed.</p><%
	} else {
%>
<form method="post" action="VSRemoveServlet">
<table border="1">
<tr><th></th><th>Virtual service</th><th>Protocol module</th><th>Option</th><th>Schedule</th>
<th>Real servers (weight, active, inactive)</th><th></th></tr>
<% for (VirtualSetting vs: admData.virtualSettings) { %>
<tr><td><input type="radio" name="vs" value="<%= escape(vs.getKey()) %>"></td>
<td><%= escape(vs.virtual) %></td><td><%= escape(vs.protomod) %></td><td><%= escape(vs.option) %></td><td><%= escape(vs.sched) %></td>
<td><% for (EndPoint real: vs.real) { %><%= escape(real) %> (<%= real.weight %>, <%= real.activeConn %>, <%= real.inactiveConn %>)<br><% } %></td>
<td><a href="vs_modify.jsp?vs=<%= escape(java.net.URLEncoder.encode(vs.getKey(), "UTF-8")) %>">Modify</a></td></tr>
<% } %>
</table>
<p>Remove the selected service:
<input type="submit" name="button_remove" value="Apply">
<input type="submit" name="button_remove" value="Save">
<input type="submit" name="button_remove" value="Save + Sync"></p>
</form>
<% } %>
</body></html>
