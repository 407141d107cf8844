<%@ include file="/jsp/common/head.jspf" %>
<%-- Ad-hoc workflow instance oti_piid (definition oti_pdid, deployed as pdid_in_act): its pages and its diagram. --%>
<dw:body>
	<dw:panel name="summary">
		<dw:form name="oti" colCount="4">
			<dw:textInput dataType="string" name="oti_pdlabel" labelValue="事项名称" value="${oti_pdlabel}" readonly="true"/>
			<dw:textInput dataType="string" name="oti_piid" labelValue="oti_piid" value="${oti_piid}" readonly="true"/>
			<dw:textInput dataType="string" name="oti_pdid" labelValue="oti_pdid" value="${oti_pdid}" readonly="true"/>
			<dw:textInput dataType="string" name="isPIend" labelValue="isPIend" value="${isPIend}" readonly="true"/>
			<dw:buttons>
				<dw:button name="pdinfo" value="事项信息" onclick="sef.go('oti.do?method=fwdOTIProcessInfo', {oti_piid: '${oti_piid}'})"/>
				<dw:button name="tasks" value="任务办理信息" onclick="sef.go('oti.do?method=fwdTaskListForOTI', {oti_piid: '${oti_piid}'})"/>
				<dw:button name="watcher" value="关注人" onclick="sef.go('oti.do?method=fwdPzsxgzr', {oti_piid: '${oti_piid}'})"/>
				<dw:button name="attachment" value="附件" onclick="sef.go('oti.do?method=viewAllOTIAttachmentForReadonly', {oti_piid: '${oti_piid}'})"/>
				<dw:button name="end" value="checkOTIEnd" onclick="sef.show(sef.run('oti.do?method=checkOTIEnd', {oti_piid: '${oti_piid}'}))"/>
			</dw:buttons>
		</dw:form>
		<dw:html name="diagram"><img id="diagram"></dw:html>
	</dw:panel>
</dw:body>
<script>
	document.getElementById("diagram").src = sef.url("processdetail.do?method=viewProcessDiagram", {piid: "${oti_piid}"});
</script>
