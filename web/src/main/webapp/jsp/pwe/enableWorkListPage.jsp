<%@ include file="/jsp/common/head.jspf" %>
<%-- The enabled work definitions (pwe.do?method=fwPageEnableWorkListJsp, PweBPO.loadEnableWorkList: dsworklist). --%>
<html><head><title>PWE</title></head>
<body>
<script>
function pweCurrentRow() {
	var grid = getObject("worklist"), row = grid.getCurrentRow();
	return row ? grid.getRowData(row) : null;
}
function pweOpen() {
	var row = pweCurrentRow();
	if (row) sef.go("pwe.do?method=fwPageEnableWorkJsp", {pwdid: row.pwdid});
}
function pwePauseSet() {
	var row = pweCurrentRow();
	if (row) sef.res("pwe.do?method=fwdPauseSetPage", {pwdid: row.pwdid, pauseflag: row.pauseflag}, function () {
		sef.go("pwe.do?method=fwPageEnableWorkListJsp");
	});
}
function pweCancelPause() {
	var row = pweCurrentRow();
	if (row) {
		sef.run("pwe.do?method=cancelPause", {pwdid: row.pwdid});
		sef.go("pwe.do?method=fwPageEnableWorkListJsp");
	}
}
</script>
<dw:body>
  <grid:grid name="worklist" dataSource="dsworklist" readonly="true" height="400">
    <grid:gridColumns>
      <grid:gridTextInput name="pwdid" head="pwdid"/>
      <grid:gridTextInput name="pwdname" head="pwdname"/>
      <grid:gridTextInput name="pauseflag" head="pauseflag"/>
      <grid:gridTextInput name="pausebegintime" head="pausebegintime"/>
      <grid:gridTextInput name="pauseendtime" head="pauseendtime"/>
      <grid:gridTextInput name="pauseuser" head="pauseuser"/>
      <grid:gridTextInput name="errornum" head="errornum"/>
      <grid:gridTextInput name="comments" head="comments"/>
    </grid:gridColumns>
  </grid:grid>
  <dw:form name="buttons" colCount="1">
    <dw:buttons>
      <dw:button name="open" value="打开" onclick="pweOpen()"/>
      <dw:button name="pauseSet" value="暂停设置" onclick="pwePauseSet()"/>
      <dw:button name="cancelPause" value="解除暂停" onclick="pweCancelPause()"/>
    </dw:buttons>
  </dw:form>
</dw:body>
</body></html>
