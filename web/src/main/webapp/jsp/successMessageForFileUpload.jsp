<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- showSuccessMessageForFileUpLoad: BizDispatchControler's model "message" (may hold HTML) --%>
<html><head><title>Success</title></head>
<body><p>${message}</p></body></html>
