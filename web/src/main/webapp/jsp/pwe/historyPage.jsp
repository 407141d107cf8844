<%@ include file="/jsp/common/head.jspf" %>
<%-- A work instance's runs (pwe.do?method=fwdHistoryPage&pwiid=, PweBPO.loadHistory: timeds, hisds); 查询 reads them
     again for the range (pwe.do?method=refresh). --%>
<html><head><title>PWE</title></head>
<body>
<%@ include file="timeForm.jspf" %>
<dw:body>
  <dw:form name="time" dataSource="timeds" colCount="2">
    <dw:textInput name="setedstarttime" dataType="string" labelValue="setedstarttime"/>
    <dw:textInput name="setedendtime" dataType="string" labelValue="setedendtime"/>
    <dw:buttons>
      <dw:button name="query" value="查询" onclick="pweQuery('refresh', 'his')"/>
    </dw:buttons>
  </dw:form>
  <grid:grid name="his" dataSource="hisds" readonly="true" height="350">
    <grid:gridColumns>
      <grid:gridTextInput name="run_log_id" head="run_log_id"/>
      <grid:gridTextInput name="starttime" head="starttime"/>
      <grid:gridTextInput name="endtime" head="endtime"/>
      <grid:gridTextInput name="time" head="time"/>
      <grid:gridTextInput name="segmentnum" head="segmentnum"/>
      <grid:gridTextInput name="dualobjectnum" head="dualobjectnum"/>
      <grid:gridTextInput name="status" head="status"/>
      <grid:gridTextInput name="serveraddr" head="serveraddr"/>
      <grid:gridTextInput name="serverport" head="serverport"/>
    </grid:gridColumns>
  </grid:grid>
</dw:body>
</body></html>
