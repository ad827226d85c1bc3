<%@ include file="common.jspf" %>
<% if (!Boolean.TRUE.equals(session.getAttribute("login"))) { response.sendRedirect("index.jsp"); return; } %>
<html><head><title>VirtualService modify failed</title></head><body>
<h1>VirtualService modify failed</h1>
<%@ include file="message.jspf" %>
<p><a href="vs_modify.jsp">Back to the form</a> | <a href="um7state_info.jsp">Virtual services</a></p>
</body></html>
