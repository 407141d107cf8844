<%@ include file="/jsp/common/head.jspf" %>
<%-- A work instance's business log (pwe.do?method=fwdBusinessLogPage&pwiid=, PweBPO.loadBusinessLog: timeds, hisds);
     查询 reads it again for the range (pwe.do?method=refreshBusinessLog). --%>
<html><head><title>PWE</title></head>
<body>
<%@ include file="timeForm.jspf" %>
<dw:body>
  <dw:form name="time" dataSource="timeds" colCount="2">
    <dw:textInput name="setedstarttime" dataType="string" labelValue="setedstarttime"/>
    <dw:textInput name="setedendtime" dataType="string" labelValue="setedendtime"/>
    <dw:buttons>
      <dw:button name="query" value="查询" onclick="pweQuery('refreshBusinessLog', 'log')"/>
    </dw:buttons>
  </dw:form>
  <grid:grid name="log" dataSource="hisds" readonly="true" height="350">
    <grid:gridColumns>
      <grid:gridTextInput name="logid" head="logid"/>
      <grid:gridTextInput name="run_log_id" head="run_log_id"/>
      <grid:gridTextInput name="logtime" head="logtime"/>
      <grid:gridTextInput name="loginfo" head="loginfo"/>
    </grid:gridColumns>
  </grid:grid>
</dw:body>
</body></html>
