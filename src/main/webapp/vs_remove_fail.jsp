<%@ include file="common.jspf" %>
<% if (!Boolean.TRUE.equals(session.getAttribute("login"))) { response.sendRedirect("index.jsp"); return; } %>
<html><head><title>VirtualService remove failed</title></head><body>
<h1>VirtualService remove failed</h1>
<%@ include file="message.jspf" %>
<p><a href="um7state_info.jsp">Virtual services</a></p>
</body></html>
