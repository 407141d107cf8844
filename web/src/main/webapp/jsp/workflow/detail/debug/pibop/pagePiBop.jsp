<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpivap.do?method=entryProcessDetail: the debug browser of instance piid (its instance, version and definition,
     PiBOPTree) or, without piid, of definition pdid (PdTree); a node's page opens in the sheet beside --%>
<dw:body>
	<% if (request.getAttribute("piid") != null && !"".equals(request.getAttribute("piid"))) { %>
	<dw:tree treeName="pibop" className="com.solvovex.apps.process.detail.debug.tree.PiBOPTree" initMethod="piBOPTreeRoot" leafSheetContainer="node">
		<dw:para key="piid" value="${piid}"/>
	</dw:tree>
	<% } else { %>
	<dw:tree treeName="pd" className="com.solvovex.apps.process.detail.debug.tree.PdTree" initMethod="pdroot" leafSheetContainer="node">
		<dw:para key="pdid" value="${pdid}"/>
	</dw:tree>
	<% } %>
	<dw:sheetContainer name="node"/>
</dw:body>
