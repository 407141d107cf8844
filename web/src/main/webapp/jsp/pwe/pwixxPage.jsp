<%@ include file="/jsp/common/head.jspf" %>
<%-- A work instance (pwe.do?method=fwPagePwixx&pwiid=, a node of PweTree): its control page and its logs, each a tab
     page that opens its action with the pwiid. --%>
<html><head><title>PWE</title></head>
<body>
<script>
function pweOpen(page, method) {
	getObject(page).open("pwe.do?method=" + method, {pwiid: "${pwiid}"});
}
</script>
<dw:body>
  <dw:tab name="pwixx">
    <dw:tabPage name="pwi" labelValue="任务实例" defaultDisplay="true" onclick="pweOpen('pwi', 'fwPagePwiJsp')"/>
    <dw:tabPage name="history" labelValue="执行历史" onclick="pweOpen('history', 'fwdHistoryPage')"/>
    <dw:tabPage name="error" labelValue="系统异常" onclick="pweOpen('error', 'fwdErrorPage')"/>
    <dw:tabPage name="businessLog" labelValue="业务日志" onclick="pweOpen('businessLog', 'fwdBusinessLogPage')"/>
    <dw:tabPage name="businessExcp" labelValue="业务异常" onclick="pweOpen('businessExcp', 'fwdBusinessExcpPage')"/>
  </dw:tab>
</dw:body>
</body></html>
