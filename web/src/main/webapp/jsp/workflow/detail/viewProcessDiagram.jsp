<%@ include file="/jsp/common/head.jspf" %>
<%-- processdetail.do?method=forwardTabProcessDiagram: the diagram of instance piid (viewProcessDiagram's PNG) --%>
<dw:body>
	<dw:html name="diagram"><img src="<%= request.getContextPath() %>/processdetail.do?method=viewProcessDiagram&piid=${param.piid}&__usersession_uuid=<%= __usersession_uuid %>"/></dw:html>
</dw:body>
