<%@ include file="/jsp/common/head.jspf" %>
<%-- seftivap.do?method=getTaskDefine: the definition of task point tpid (task type taskTypeNum) of version pdaid as a tree (TdTree); a
     node's page opens in the sheet beside --%>
<dw:body>
	<dw:tree treeName="td" className="com.solvovex.apps.process.detail.debug.tree.TdTree" initMethod="init" leafSheetContainer="node">
		<dw:para key="tpid" value="${param.tpid}"/>
		<dw:para key="taskTypeNum" value="${param.taskTypeNum}"/>
		<dw:para key="pdaid" value="${param.pdaid}"/>
	</dw:tree>
	<dw:sheetContainer name="node"/>
</dw:body>
