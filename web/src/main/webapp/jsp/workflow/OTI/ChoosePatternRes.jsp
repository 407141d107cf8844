<%@ include file="/jsp/common/head.jspf" %>
<%-- How to lay out ad-hoc workflow piid (oti_pdalias): from a template, or by its own model. --%>
<dw:body>
	<dw:panel name="pattern">
		<dw:form name="pattern" colCount="2">
			<dw:label name="oti_pdalias" value="${oti_pdalias}"/>
			<dw:buttons>
				<dw:button name="module" value="模板" onclick="sef.go('oti.do?method=fwdXzmbsx', {piid: '${piid}'})"/>
				<dw:button name="bpmn" value="流程图" onclick="sef.go('oti.do?method=fwBPMNEdit', {piid: '${piid}'})"/>
			</dw:buttons>
		</dw:form>
	</dw:panel>
</dw:body>
