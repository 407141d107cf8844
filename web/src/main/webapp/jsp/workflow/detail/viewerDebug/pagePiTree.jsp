<%@ include file="/jsp/common/head.jspf" %>
<%-- viewerdebug.do?method=fwdProcessInforTree: the instance, version or definition (menu_type pi, pda or pd) of
     instance piid as a tree (viewerDebug.PiBOPTree); a node's page opens in the sheet beside --%>
<dw:body>
	<dw:tree treeName="pibop" className="com.solvovex.apps.process.detail.viewerDebug.PiBOPTree" initMethod="piBOPTreeRoot" leafSheetContainer="node">
		<dw:para key="piid" value="${piid}"/>
		<dw:para key="menu_type" value="${menu_type}"/>
	</dw:tree>
	<dw:sheetContainer name="node"/>
</dw:body>
