<%@ include file="/jsp/common/head.jspf" %>
<%-- processdetail.do?method=forwardTabBussinessSummary: instance piid (formvds) and its active tasks (gridvds, through
     getBusinessGridPI); a task of the grid is claimed or recalled, the parent instance opens in this viewer --%>
<dw:body>
	<dw:form name="formvds" dataSource="formvds" colCount="2">
		<dw:textInput name="piid_sum" dataType="string" labelValue="piid_sum" readonly="true"/>
		<dw:textInput name="pdid_sum" dataType="string" labelValue="pdid_sum" readonly="true"/>
		<dw:textInput name="pdlabel_sum" dataType="string" labelValue="pdlabel_sum" readonly="true"/>
		<dw:textInput name="biz" dataType="string" labelValue="biz" readonly="true"/>
		<dw:textInput name="begin_time_sum" dataType="string" labelValue="begin_time_sum" readonly="true"/>
		<dw:textInput name="end_time_sum" dataType="string" labelValue="end_time_sum" readonly="true"/>
		<dw:textInput name="parentPiid" dataType="string" labelValue="parentPiid" readonly="true"/>
		<dw:textInput name="waitingTaskNum" dataType="string" labelValue="waitingTaskNum" value="${waitingTaskNum}" readonly="true"/>
	</dw:form>
	<grid:grid name="gridvds" dataSource="gridvds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="tid_sum" head="tid_sum"/>
			<grid:gridTextInput name="tdlabel_sum" head="tdlabel_sum"/>
			<grid:gridTextInput name="assigneename_sum" head="assigneename_sum"/>
			<grid:gridTextInput name="candidatename_sum" head="candidatename_sum"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="actions">
		<dw:buttons>
			<dw:button name="claimTaskInActiveTaskGrid" value="claimTaskInActiveTaskGrid" disabled="${!isHaveClaimBtn}" onclick="var tid = getObject('gridvds').getRowData(getObject('gridvds').getCurrentRow()).tid_sum; var check = sef.json('processdetail.do?method=checkClaimTaskInActiveTaskGrid', {tid: tid}); if (check.enable) sef.run('processdetail.do?method=claimTaskInActiveTaskGrid', {tid: tid}); sef.show(check.alerttext)"/>
			<dw:button name="recallTask" value="recallTask" onclick="var answer = sef.json('processdetail.do?method=recallTask', {tid: getObject('gridvds').getRowData(getObject('gridvds').getCurrentRow()).tid_sum}); sef.show(answer.msg_txt + ' ' + answer.msg_txt_detail)"/>
			<dw:button name="handleMainWaitingTask" value="handleMainWaitingTask" disabled="${waitingTaskNum == '0'}" onclick="sef.show(sef.json('processdetail.do?method=handleMainWaitingTask', {piid: '${piid}'}).msg_text)"/>
			<dw:button name="enterViewProcess" value="parentPiid" disabled="${empty parentPiid}" onclick="sef.go('processdetail.do?method=enterViewProcess', {piid: '${parentPiid}'})"/>
		</dw:buttons>
	</dw:form>
</dw:body>
<script>window.addEventListener("load", function () { getObject("gridvds").fill("processdetail.do?method=getBusinessGridPI", {piid: "${piid}"}); });</script>
