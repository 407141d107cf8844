<%@ include file="/jsp/common/head.jspf" %>
<%-- Pausing a work definition, opened as a RES (pwe.do?method=fwdPauseSetPage&pwdid=&pauseflag=, PweBPO.loadPwd:
     dspwd); 暂停 answers pauseFlag (0 paused now, 1 already paused), 解除暂停 canCancelPauseFlag (1 cancelled, 0 not
     paused). --%>
<html><head><title>PWE</title></head>
<body>
<script>
var pwdid = "${pwdid}";
function pwePause() {
	sef.show(sef.run("pwe.do?method=pause", {pwdid: pwdid, pausetime: getObject("pwd").getValue("pausetime")}));
}
function pweCancelPause() {
	sef.show(sef.run("pwe.do?method=cancelPause", {pwdid: pwdid}));
}
function pweClose() {
	var res = getThisJSPSheet().getRES();
	if (res) res.closeRES();
}
</script>
<dw:body>
  <dw:form name="pwd" dataSource="dspwd" colCount="2">
    <dw:textInput name="pwdid" dataType="string" labelValue="pwdid" readonly="true"/>
    <dw:textInput name="pwdname" dataType="string" labelValue="pwdname" readonly="true"/>
    <dw:textInput name="pauseflag" dataType="string" labelValue="pauseflag" readonly="true"/>
    <dw:textInput name="pauseuser" dataType="string" labelValue="pauseuser" readonly="true"/>
    <dw:textInput name="pausebegintime" dataType="string" labelValue="pausebegintime" readonly="true"/>
    <dw:textInput name="pauseendtime" dataType="string" labelValue="pauseendtime" readonly="true"/>
    <dw:radio name="pausetime" labelValue="pausetime" arrayCode="1:1,2:2,3:3" value="1" colspan="2"/>
    <dw:buttons>
      <dw:button name="pause" value="暂停" onclick="pwePause()"/>
      <dw:button name="cancelPause" value="解除暂停" onclick="pweCancelPause()"/>
      <dw:button name="close" value="关闭" onclick="pweClose()"/>
    </dw:buttons>
  </dw:form>
</dw:body>
</body></html>
