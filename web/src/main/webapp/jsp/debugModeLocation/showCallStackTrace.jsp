<%@ include file="/jsp/common/head.jspf" %>
<%-- debugModeLocaion.do?method=showLocation with callstack (the request's trace, [{nodeId, parentNodeId, className,
     methodName, cost}]): the page's JSP path and its call stack as a tree (DebugModeCallStackTraceStree); a node
     opens showTraceNodeInfo beside it --%>
<dw:body>
	<dw:form name="location" colCount="1">
		<dw:textInput dataType="string" name="jspPath" labelValue="jspPath" value="${param.jspPath}" readonly="true"/>
	</dw:form>
	<dw:hLayout name="callstack">
		<dw:tree treeName="callStackTrace" className="com.solvovex.framework.debugModeLocation.DebugModeCallStackTraceStree" initMethod="init" leafSheetContainer="traceNodeInfo">
			<dw:para key="callStackTraceJson" value="${param.callstack}"/>
		</dw:tree>
		<dw:sheetContainer name="traceNodeInfo"/>
	</dw:hLayout>
</dw:body>
