<%
	SessionTransData trans = new SessionTransData();
	trans.destURI = "um7state_info.jsp";
	trans.errorURI = "vs_modify_fail.jsp";
%><%@ include file="executive.jspf" %>
