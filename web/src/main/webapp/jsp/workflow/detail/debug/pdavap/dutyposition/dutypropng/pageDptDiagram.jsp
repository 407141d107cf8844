<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=dptDptDiagram: the diagram of duty position dptdid in version pdaid (viewDptDiagramWithRed's PNG) --%>
<dw:body>
	<dw:html name="dptdiagram"><img src="<%= request.getContextPath() %>/sefpdavap.do?method=viewDptDiagramWithRed&pdaid=${pdaid}&dptdid=${dptdid}&__usersession_uuid=<%= __usersession_uuid %>"/></dw:html>
</dw:body>
