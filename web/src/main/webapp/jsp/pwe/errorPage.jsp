<%@ include file="/jsp/common/head.jspf" %>
<%-- A work instance's system exceptions (pwe.do?method=fwdErrorPage&pwiid=, PweBPO.loadError: timeds with isdeal,
     errords); 查询 reads them again (pwe.do?method=refreshError); 处理 / 取消处理 set the current row's isdealflag
     (pwe.do?method=dealError with its run_log_id). --%>
<html><head><title>PWE</title></head>
<body>
<%@ include file="timeForm.jspf" %>
<script>
function pweDeal(flag) {
	var grid = getObject("errors"), row = grid.getCurrentRow();
	if (!row) return;
	sef.run("pwe.do?method=dealError", {run_log_id: grid.getRowData(row).run_log_id, isdealflag: flag});
	pweQuery("refreshError", "errors");
}
</script>
<dw:body>
  <dw:form name="time" dataSource="timeds" colCount="3">
    <dw:textInput name="setedstarttime" dataType="string" labelValue="setedstarttime"/>
    <dw:textInput name="setedendtime" dataType="string" labelValue="setedendtime"/>
    <dw:dropdown name="isdeal" labelValue="isdeal" arrayCode="notdeal:notdeal,dealed:dealed,all:all"/>
    <dw:buttons>
      <dw:button name="query" value="查询" onclick="pweQuery('refreshError', 'errors')"/>
      <dw:button name="deal" value="处理" onclick="pweDeal('1')"/>
      <dw:button name="undeal" value="取消处理" onclick="pweDeal('0')"/>
    </dw:buttons>
  </dw:form>
  <grid:grid name="errors" dataSource="errords" readonly="true" height="350">
    <grid:gridColumns>
      <grid:gridTextInput name="run_log_id" head="run_log_id"/>
      <grid:gridTextInput name="segmentnum" head="segmentnum"/>
      <grid:gridTextInput name="starttime" head="starttime"/>
      <grid:gridTextInput name="endtime" head="endtime"/>
      <grid:gridTextInput name="exceptioninfo" head="exceptioninfo"/>
      <grid:gridTextInput name="isdealflag" head="isdealflag"/>
      <grid:gridTextInput name="dealuser" head="dealuser"/>
      <grid:gridTextInput name="dealtime" head="dealtime"/>
    </grid:gridColumns>
  </grid:grid>
</dw:body>
</body></html>
