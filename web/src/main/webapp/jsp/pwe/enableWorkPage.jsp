<%@ include file="/jsp/common/head.jspf" %>
<%-- An enabled work definition (pwe.do?method=fwPageEnableWorkJsp&pwdid=, PweBPO.loadEnableWork: pwdds, pwids). --%>
<html><head><title>PWE</title></head>
<body>
<script>
var pwdid = "${pwdid}";
function pweRefresh() {
	getObject("pwd").fill("pwe.do?method=loadEnableWork", {pwdid: pwdid});
	getObject("pwis").fill("pwe.do?method=refreshperminutes", {pwdid: pwdid});
}
function pwePauseSet() {
	sef.res("pwe.do?method=fwdPauseSetPage", {pwdid: pwdid, pauseflag: getObject("pwd").getValue("pauseflag")}, pweRefresh);
}
</script>
<dw:body>
  <dw:form name="pwd" dataSource="pwdds" colCount="2">
    <dw:textInput name="pwdid" dataType="string" labelValue="pwdid" readonly="true"/>
    <dw:textInput name="pwdname" dataType="string" labelValue="pwdname" readonly="true"/>
    <dw:textInput name="executeworkclass" dataType="string" labelValue="executeworkclass" readonly="true" colspan="2"/>
    <dw:textInput name="pauseflag" dataType="string" labelValue="pauseflag" readonly="true"/>
    <dw:textInput name="pauseuser" dataType="string" labelValue="pauseuser" readonly="true"/>
    <dw:textInput name="pausebegintime" dataType="string" labelValue="pausebegintime" readonly="true"/>
    <dw:textInput name="pauseendtime" dataType="string" labelValue="pauseendtime" readonly="true"/>
    <dw:multiLineText name="time" labelValue="time" readonly="true" colspan="2" rowspan="3"/>
    <dw:textInput name="comment" dataType="string" labelValue="comment" readonly="true" colspan="2"/>
    <dw:buttons>
      <dw:button name="pauseSet" value="暂停设置" onclick="pwePauseSet()"/>
      <dw:button name="refresh" value="刷新" onclick="pweRefresh()"/>
      <dw:button name="openPwi" value="打开" onclick="pweOpenPwi()"/>
    </dw:buttons>
  </dw:form>
<%@ include file="pwisGrid.jspf" %>
</dw:body>
</body></html>
