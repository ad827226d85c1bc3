<%@ include file="common.jspf" %>
<html><head><title>L7 load balancer</title></head><body>
<h1>Login</h1>
<%@ include file="message.jspf" %>
<form method="post" action="LoginServlet">
<p>User <input type="text" name="user"></p>
<p>Password <input type="password" name="password"></p>
<p><input type="submit" value="Login"></p>
</form>
</body></html>
