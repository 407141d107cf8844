<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=fwViewDPMNPngJsp: the duty-position diagram of version pdaid (viewDPMNPng's PNG) --%>
<dw:body>
	<dw:html name="dpmnpng"><img src="<%= request.getContextPath() %>/sefpdavap.do?method=viewDPMNPng&pdaid=${pdaid}&__usersession_uuid=<%= __usersession_uuid %>"/></dw:html>
</dw:body>
