<%@ include file="/jsp/common/head.jspf" %>
<%-- The disabled work definitions (pwe.do?method=fwPageDisableWorkListJsp, PweBPO.loadDisableWorkList: dswork). --%>
<html><head><title>PWE</title></head>
<body>
<script>
function pweOpen() {
	var grid = getObject("worklist"), row = grid.getCurrentRow();
	if (row) sef.go("pwe.do?method=fwPageDisableWorkJsp", {pwdid: grid.getRowData(row).pwdid});
}
</script>
<dw:body>
  <grid:grid name="worklist" dataSource="dswork" readonly="true" height="400">
    <grid:gridColumns>
      <grid:gridTextInput name="pwdid" head="pwdid"/>
      <grid:gridTextInput name="pwdname" head="pwdname"/>
      <grid:gridTextInput name="errornum" head="errornum"/>
    </grid:gridColumns>
  </grid:grid>
  <dw:form name="buttons" colCount="1">
    <dw:buttons>
      <dw:button name="open" value="打开" onclick="pweOpen()"/>
    </dw:buttons>
  </dw:form>
</dw:body>
</body></html>
