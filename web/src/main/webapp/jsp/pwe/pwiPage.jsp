<%@ include file="/jsp/common/head.jspf" %>
<%-- A work instance's control page (pwe.do?method=fwPagePwiJsp&pwiid=, PweBPO.loadPwi: pwids, runinfods); 执行 runs
     it now (dowork answers its message), 刷新 reads its run info again (refreshpwiperminutes). --%>
<html><head><title>PWE</title></head>
<body>
<script>
var pwiid = "${pwiid}";
function pweDowork() {
	sef.show(sef.run("pwe.do?method=dowork", {pwiid: pwiid}));
	pweRefresh();
}
function pweRefresh() {
	getObject("runinfo").fill("pwe.do?method=refreshpwiperminutes", {pwiid: pwiid});
}
</script>
<dw:body>
  <dw:form name="pwi" dataSource="pwids" colCount="2">
    <dw:textInput name="pwiid" dataType="string" labelValue="pwiid" readonly="true"/>
    <dw:textInput name="pwiname" dataType="string" labelValue="pwiname" readonly="true"/>
    <dw:textInput name="pwdid" dataType="string" labelValue="pwdid" readonly="true"/>
    <dw:textInput name="pwdname" dataType="string" labelValue="pwdname" readonly="true"/>
    <dw:textInput name="executeworkclass" dataType="string" labelValue="executeworkclass" readonly="true" colspan="2"/>
    <dw:textInput name="pauseflag" dataType="string" labelValue="pauseflag" readonly="true"/>
    <dw:textInput name="pauseuser" dataType="string" labelValue="pauseuser" readonly="true"/>
    <dw:textInput name="pausebegintime" dataType="string" labelValue="pausebegintime" readonly="true"/>
    <dw:textInput name="pauseendtime" dataType="string" labelValue="pauseendtime" readonly="true"/>
    <dw:multiLineText name="time" labelValue="time" readonly="true" colspan="2" rowspan="3"/>
  </dw:form>
  <dw:form name="runinfo" dataSource="runinfods" colCount="2">
    <dw:textInput name="starttime" dataType="string" labelValue="starttime" readonly="true"/>
    <dw:textInput name="endtime" dataType="string" labelValue="endtime" readonly="true"/>
    <dw:textInput name="dualobjectnum" dataType="string" labelValue="dualobjectnum" readonly="true"/>
    <dw:textInput name="status" dataType="string" labelValue="status" readonly="true"/>
    <dw:textInput name="errornum" dataType="string" labelValue="errornum" readonly="true"/>
    <dw:buttons>
      <dw:button name="dowork" value="执行" onclick="pweDowork()"/>
      <dw:button name="refresh" value="刷新" onclick="pweRefresh()"/>
    </dw:buttons>
  </dw:form>
</dw:body>
</body></html>
