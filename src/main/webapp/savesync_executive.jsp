<% SessionTransData trans = (SessionTransData)session.getAttribute("pageTrans"); %><%@ include file="executive.jspf" %>
