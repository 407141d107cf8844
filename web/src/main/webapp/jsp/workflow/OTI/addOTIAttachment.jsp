<%@ include file="/jsp/common/head.jspf" %>
<%-- Uploads a file (fileAddress) to ad-hoc workflow oti_piid. --%>
<dw:body>
	<dw:panel name="upload">
		<dw:html name="upload"><form method="post" enctype="multipart/form-data" action="<%= request.getContextPath() %>/oti.do?method=importOTIAttachment&oti_piid=${oti_piid}&tid=${tid}&__usersession_uuid=<%= __usersession_uuid %>"><input type="file" name="fileAddress"><input type="submit" value="上传"></form></dw:html>
	</dw:panel>
</dw:body>
