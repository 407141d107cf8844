<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- showMessage, alertMessage: BizDispatchControler's model "message" (may hold HTML) --%>
<html><head><title>Message</title></head>
<body><p>${message}</p></body></html>
