<%@ include file="/jsp/common/head.jspf" %>
<m:body>
	<m:panel name="detail">
		<m:form name="pi">
			<m:label name="piid" value="${piid}"/>
		</m:form>
		<m:buttons>
			<m:button name="summary" value="业务摘要" onclick="sef.go('mprocessdetail.do?method=forwardTabBussinessSummary', {piid: '${piid}'})"/>
			<m:button name="dptask" value="处理环节" onclick="sef.go('mprocessdetail.do?method=forwardTabDutyPositionTask', {piid: '${piid}'})"/>
			<m:button name="diagram" value="流程图" onclick="sef.go('mprocessdetail.do?method=forwardTabProcessDiagram', {piid: '${piid}'})"/>
		</m:buttons>
		<m:html name="wsdata"><% if (request.getAttribute("mwsdataurl") != null) { %><iframe src="${mwsdataurl}"></iframe><% } %></m:html>
	</m:panel>
</m:body>
