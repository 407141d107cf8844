<%@ include file="/jsp/common/head.jspf" %>
<%-- sessionMonitor.do?method=openSessionMonitor: the session's attributes as a tree (SessionItemsEnumTree); a leaf
     opens entreSessionMonitorLeaf in the sheet container beside it --%>
<dw:body>
	<dw:hLayout name="sessionmonitor">
		<dw:tree treeName="sessionItems" className="com.solvovex.framework.sessionmonitor.SessionItemsEnumTree" initMethod="init" leafSheetContainer="sessionMonitorLeaf"/>
		<dw:sheetContainer name="sessionMonitorLeaf"/>
	</dw:hLayout>
</dw:body>
