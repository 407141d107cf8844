<%@ include file="/jsp/common/head.jspf" %>
<m:body>
	<m:panel name="diagram">
		<m:html name="diagram"><img src="<%= request.getContextPath() %>/processdetail.do?method=viewProcessDiagram&piid=${piid}&__usersession_uuid=<%= __usersession_uuid %>"></m:html>
	</m:panel>
</m:body>
