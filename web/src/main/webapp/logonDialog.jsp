<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- GlobalNames.LOGON_PAGE: signs a user in through LogonController (logon.do?method=logon), which
     answers {"__usersession_uuid": key}; every later request carries __usersession_uuid=key. --%>
<html><head><title>Logon</title></head>
<body>
<form action="logon.do" method="post">
  <input type="hidden" name="method" value="logon"/>
  User id: <input type="text" name="userid"/>
  <input type="submit" value="Logon"/>
</form>
</body></html>
