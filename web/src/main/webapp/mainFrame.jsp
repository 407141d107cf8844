<%@ include file="/jsp/common/head.jspf" %>
<%-- Where a user lands after signing in (logonDialog.jsp, or DwssoFilter with the request attribute
     __usersession_uuid, or HXAuthFilter with the parameter): the entry action of each part that takes no
     parameter (the worklist also with its aggregations), each link carrying the key (and the page size that a dw:body
     needs). --%>
<% String entry = "__usersession_uuid=" + java.net.URLEncoder.encode(String.valueOf(__usersession_uuid), "UTF-8") + "&_width=1024&_height=600"; %>
<html><head><title>SEF</title></head>
<body>
<ul>
  <li><a href="pwe.do?method=openPweMonitor&<%= entry %>">openPweMonitor</a></li>
  <li><a href="systemmonitor.do?method=openSystemMonitor&<%= entry %>">openSystemMonitor</a></li>
  <li><a href="sessionMonitor.do?method=openSessionMonitor&<%= entry %>">openSessionMonitor</a></li>
  <li><a href="jsp/dataView/tryToExecuteSql.jsp?<%= entry %>">dataView</a></li>
  <li><a href="updatelog.do?method=queryCustomUpdateLog&<%= entry %>">queryCustomUpdateLog</a></li>
  <li><a href="certmanage.do?method=openCertIssueInfoPage&<%= entry %>">openCertIssueInfoPage</a></li>
  <li><a href="worklist.do?method=fwDispAllWorklistRes&<%= entry %>">fwDispAllWorklistRes</a></li>
  <li><a href="worklist.do?method=fwDispAllWorklistRes&aggSupportedFlag=1&<%= entry %>">fwDispAllWorklistRes aggSupportedFlag</a></li>
  <li><a href="worklist.do?method=fwGetAllPIByUserInApp&<%= entry %>">fwGetAllPIByUserInApp</a></li>
  <li><a href="businesslist.do?method=fwbusinessListResFinished&<%= entry %>">fwbusinessListResFinished</a></li>
  <li><a href="btlist.do?method=fwbtListRes&<%= entry %>">fwbtListRes</a></li>
  <li><a href="oti.do?method=fwdOTIQuery&<%= entry %>">fwdOTIQuery</a></li>
  <li><a href="oti.do?method=fwdOTIAgg&<%= entry %>">fwdOTIAgg</a></li>
  <li><a href="debugModeLocaion.do?method=showLocation&<%= entry %>">showLocation</a></li>
</ul>
<%-- A new process of a seeded definition that a user starts (chosePdaVersion), in unit ORG1 for the business key typed
     in biz; demo's instances of that key (its business object) on the yztdlc page. --%>
<script>
function withBiz(link, action) {
  var biz = document.getElementById('biz').value;
  link.href = action + '&biz=' + encodeURIComponent(biz) + '&pbiz=' + encodeURIComponent(biz) + '&jpara='
      + encodeURIComponent(JSON.stringify({bljgid: 'ORG1', biz: biz})) + '&<%= entry %>';
}
</script>
<p>biz <input id="biz" name="biz"/> chosePdaVersion:
<% for (String pdid : new String[] { "demo", "autodemo", "wddemo", "pardemo", "calldemo", "ipaydemo" }) { %>
  <a href="#" onclick="withBiz(this, 'process.do?method=chosePdaVersion&pdid=<%= pdid %>')"><%= pdid %></a>
<% } %>
  <a href="#" onclick="withBiz(this, 'yztdlc.do?method=enterActivePIListAboutBOAndPD_jg&pdaid=demo.1')">enterActivePIListAboutBOAndPD_jg</a>
  <a href="#" onclick="withBiz(this, 'yztdlc.do?method=enterActivePIListAboutBOAndPD_jgForMe&pdaid=demo.1')">enterActivePIListAboutBOAndPD_jgForMe</a></p>
</body></html>
