<%@ include file="/jsp/common/head.jspf" %>
<%-- processdetail.do?method=forwardTabDutyPositionTask: the duty-position diagram of instance piid (viewDptDiagram's PNG) --%>
<dw:body>
	<dw:html name="dptdiagram"><img src="<%= request.getContextPath() %>/processdetail.do?method=viewDptDiagram&piid=${param.piid}&__usersession_uuid=<%= __usersession_uuid %>"/></dw:html>
</dw:body>
