<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- PrintFactory.printPage on any error: the exception (request attribute "exception") --%>
<html><head><title>Error</title></head>
<body><p>${exception.message}</p></body></html>
