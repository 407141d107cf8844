<%@ include file="/jsp/common/head.jspf" %>
<dw:body>
	<dw:panel name="icon">
		<dw:html name="icon"><img src="<%= request.getContextPath() %>/oti.do?method=viewAttachIcon&fileno=${fileno}&__usersession_uuid=<%= __usersession_uuid %>"></dw:html>
	</dw:panel>
</dw:body>
