<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- showErrorMessage; AppBusinessCustom for a BusinessException: BizDispatchControler's model "message" (may hold HTML) --%>
<html><head><title>Error</title></head>
<body><p>${message}</p></body></html>
