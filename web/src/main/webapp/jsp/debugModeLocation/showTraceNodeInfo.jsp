<%@ include file="/jsp/common/head.jspf" %>
<%-- debugModeLocaion.do?method=showTraceNodeInfo: one node of the call stack (className, methodName, cost) --%>
<dw:body>
	<dw:form name="traceNode" colCount="1">
		<dw:textInput dataType="string" name="className" labelValue="className" value="${param.className}" readonly="true"/>
		<dw:textInput dataType="string" name="methodName" labelValue="methodName" value="${param.methodName}" readonly="true"/>
		<dw:textInput dataType="string" name="cost" labelValue="cost" value="${param.cost}" readonly="true"/>
	</dw:form>
</dw:body>
