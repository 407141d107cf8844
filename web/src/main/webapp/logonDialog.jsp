<%@ include file="/jsp/common/head.jspf" %>
<%-- GlobalNames.LOGON_PAGE: signs a user in through LogonController (logon.do?method=logon), which answers
     {"__usersession_uuid": key}, then opens mainFrame.jsp with that key; every later request carries it. --%>
<html><head><title>Logon</title></head>
<body>
<form onsubmit="sef.go('mainFrame.jsp', {__usersession_uuid: sef.json('logon.do?method=logon', {userid: this.userid.value}).__usersession_uuid}); return false;">
  userid <input type="text" name="userid"/>
  <input type="submit" name="logon" value="logon"/>
</form>
</body></html>
