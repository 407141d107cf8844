<%@ include file="/jsp/common/head.jspf" %>
<%-- seftdvap.do?method=processDiagram: the duty-position diagram of task point tpid (viewDptDiagram's PNG) --%>
<dw:body>
	<dw:html name="dptdiagram"><img src="<%= request.getContextPath() %>/seftdvap.do?method=viewDptDiagram&tpid=${param.tpid}&__usersession_uuid=<%= __usersession_uuid %>"/></dw:html>
</dw:body>
