<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Where a single sign-on lands (DwssoFilter forwards here with the request attribute __usersession_uuid,
     HXAuthFilter redirects here with the parameter): the key every later request carries as __usersession_uuid. --%>
<% Object key = request.getAttribute("__usersession_uuid");
   if (key == null) key = request.getParameter("__usersession_uuid"); %>
<html><head><title>SEF</title></head>
<body><p>__usersession_uuid=<%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(key)) %></p></body></html>
