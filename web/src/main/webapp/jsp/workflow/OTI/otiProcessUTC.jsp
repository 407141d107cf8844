<%@ include file="/jsp/common/head.jspf" %>
<%-- Doing task tid of ad-hoc workflow piid: the task's arrangement (otitpinfor) and its summary (tids). --%>
<dw:body>
	<dw:panel name="utc">
		<dw:form name="otitpinfor" dataSource="otitpinfor" colCount="4">
			<dw:textInput dataType="string" name="oti_tp_label" labelValue="任务名称" readonly="true"/>
			<dw:textInput dataType="string" name="cqsj" labelValue="超期日期" readonly="true"/>
			<dw:multiLineText name="task_description" labelValue="任务描述" readonly="true" colspan="4"/>
			<dw:textInput dataType="string" name="gjsj" labelValue="告警日期" readonly="true"/>
		</dw:form>
		<dw:form name="tids" dataSource="tids" colCount="2">
			<dw:multiLineText name="work_summary" labelValue="任务办理纪要"/>
			<dw:buttons>
				<dw:button name="save" value="保存" onclick="saveTiInfor()"/>
				<dw:button name="attachment" value="附件" onclick="sef.res('oti.do?method=refreshAttachmentView', {oti_piid: piid, tid: tid})"/>
				<dw:button name="taskuser" value="责任人" onclick="sef.res('oti.do?method=fwdRwzbRES', {tid: tid})"/>
				<dw:button name="watcher" value="关注人" onclick="sef.res('oti.do?method=fwdPzsxgzr', {oti_piid: piid})"/>
				<dw:button name="tasks" value="任务办理信息" onclick="sef.res('oti.do?method=fwdTaskListForOTI', {oti_piid: piid})"/>
			</dw:buttons>
		</dw:form>
	</dw:panel>
</dw:body>
<script>
	var piid = "${piid}", tid = "${tid}";
	function saveTiInfor() {
		sef.show(sef.run("oti.do?method=saveTiInfor", {tid: tid, oti_piid: piid, work_summary: getObject("tids").getValue("work_summary")}));
	}
</script>
