<%
	SessionTransData trans = new SessionTransData();
	trans.destURI = "vs_remove.jsp";
	trans.errorURI = "vs_remove_fail.jsp";
%><%@ include file="executive.jspf" %>
