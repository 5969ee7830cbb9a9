<%@ page contentType="text/html; charset=GBK" %>
<%-- The page a DirectPayment reply is forwarded to: the reply ETF as a map. --%>
<html><body><p>Payment: <%= request.getAttribute("ETF") %></p></body></html>
