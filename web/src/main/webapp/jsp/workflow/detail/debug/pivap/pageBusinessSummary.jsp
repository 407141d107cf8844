<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpivap.do?method=fwPageBusinessSummaryJsp: instance piid (formvds) and its active tasks (gridvds); a task's
     dealer is cleared (cleanTaskAssignee), the instance's tasks and approval log open --%>
<dw:body>
	<dw:form name="formvds" dataSource="formvds" colCount="2">
		<dw:textInput name="piid_sum" dataType="string" labelValue="piid_sum" readonly="true"/>
		<dw:textInput name="pdid_sum" dataType="string" labelValue="pdid_sum" readonly="true"/>
		<dw:textInput name="pdlabel_sum" dataType="string" labelValue="pdlabel_sum" readonly="true"/>
		<dw:textInput name="processState" dataType="string" labelValue="processState" readonly="true"/>
		<dw:textInput name="begin_time_sum" dataType="string" labelValue="begin_time_sum" readonly="true"/>
		<dw:textInput name="end_time_sum" dataType="string" labelValue="end_time_sum" readonly="true"/>
		<dw:textInput name="biz" dataType="string" labelValue="biz" readonly="true"/>
		<dw:textInput name="poid" dataType="string" labelValue="poid" readonly="true"/>
		<dw:textInput name="polabel" dataType="string" labelValue="polabel" readonly="true"/>
		<dw:textInput name="tdid" dataType="string" labelValue="tdid" readonly="true"/>
		<dw:textInput name="tpid" dataType="string" labelValue="tpid" readonly="true"/>
		<dw:textInput name="parentPiid" dataType="string" labelValue="parentPiid" value="${parentPiid}" readonly="true"/>
	</dw:form>
	<grid:grid name="gridvds" dataSource="gridvds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="tiid_sum" head="tiid_sum"/>
			<grid:gridTextInput name="tdlbel_sum" head="tdlbel_sum"/>
			<grid:gridTextInput name="assigneename_sum" head="assigneename_sum"/>
			<grid:gridTextInput name="candidatename_sum" head="candidatename_sum"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="actions">
		<dw:buttons>
			<dw:button name="cleanTaskAssignee" value="cleanTaskAssignee" onclick="sef.show('status: ' + sef.run('sefpivap.do?method=cleanTaskAssignee', {tid: getObject('gridvds').getRowData(getObject('gridvds').getCurrentRow()).tiid_sum}))"/>
			<dw:button name="getAllTasksByPI" value="getAllTasksByPI" onclick="sef.go('sefpivap.do?method=getAllTasksByPI', {piid: '${param.piid}'})"/>
			<dw:button name="getApproveLog" value="getApproveLog" onclick="sef.go('sefpivap.do?method=getApproveLog', {piid: '${param.piid}'})"/>
		</dw:buttons>
	</dw:form>
</dw:body>
