<%@ include file="/jsp/common/head.jspf" %>
<%-- The running ad-hoc workflow oti_piid: its diagram and its done tasks. --%>
<dw:body>
	<dw:panel name="pidetails">
		<dw:form name="oti" colCount="2">
			<dw:textInput dataType="string" name="oti_piid" labelValue="oti_piid" value="${oti_piid}" readonly="true"/>
			<dw:buttons>
				<dw:button name="pdinfo" value="事项信息" onclick="sef.go('oti.do?method=fwdOTIProcessInfo', {oti_piid: '${oti_piid}'})"/>
				<dw:button name="tasks" value="任务办理信息" onclick="sef.go('oti.do?method=fwdTaskListForOTI', {oti_piid: '${oti_piid}'})"/>
			</dw:buttons>
		</dw:form>
		<dw:html name="diagram"><img id="diagram"></dw:html>
	</dw:panel>
</dw:body>
<script>
	document.getElementById("diagram").src = sef.url("processdetail.do?method=viewProcessDiagram", {piid: "${oti_piid}"});
</script>
