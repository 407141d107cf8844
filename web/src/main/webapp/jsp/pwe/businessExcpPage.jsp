<%@ include file="/jsp/common/head.jspf" %>
<%-- A work instance's business exceptions (pwe.do?method=fwdBusinessExcpPage&pwiid=, PweBPO.loadBusinessExcpLog:
     timeds with isdeal, errords); 查询 reads them again (pwe.do?method=refreshBusinessError); 处理 / 取消处理 set the
     current row's isdealflag (pwe.do?method=dealBusinessError with its logid and the pwiid). --%>
<html><head><title>PWE</title></head>
<body>
<%@ include file="timeForm.jspf" %>
<script>
function pweDeal(flag) {
	var grid = getObject("errors"), row = grid.getCurrentRow();
	if (!row) return;
	sef.run("pwe.do?method=dealBusinessError", {logid: grid.getRowData(row).logid, pwiid: pwiid, isdealflag: flag});
	pweQuery("refreshBusinessError", "errors");
}
</script>
<dw:body>
  <dw:form name="time" dataSource="timeds" colCount="3">
    <dw:textInput name="setedstarttime" dataType="string" labelValue="setedstarttime"/>
    <dw:textInput name="setedendtime" dataType="string" labelValue="setedendtime"/>
    <dw:dropdown name="isdeal" labelValue="isdeal" arrayCode="notdeal:notdeal,dealed:dealed,all:all"/>
    <dw:buttons>
      <dw:button name="query" value="查询" onclick="pweQuery('refreshBusinessError', 'errors')"/>
      <dw:button name="deal" value="处理" onclick="pweDeal('1')"/>
      <dw:button name="undeal" value="取消处理" onclick="pweDeal('0')"/>
    </dw:buttons>
  </dw:form>
  <grid:grid name="errors" dataSource="errords" readonly="true" height="350">
    <grid:gridColumns>
      <grid:gridTextInput name="logid" head="logid"/>
      <grid:gridTextInput name="run_log_id" head="run_log_id"/>
      <grid:gridTextInput name="logtime" head="logtime"/>
      <grid:gridTextInput name="exceptioninfo" head="exceptioninfo"/>
      <grid:gridTextInput name="isdealflag" head="isdealflag"/>
      <grid:gridTextInput name="dealuser" head="dealuser"/>
      <grid:gridTextInput name="dealtime" head="dealtime"/>
    </grid:gridColumns>
  </grid:grid>
</dw:body>
</body></html>
