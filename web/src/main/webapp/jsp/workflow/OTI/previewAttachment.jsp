<%@ include file="/jsp/common/head.jspf" %>
<%-- Attachment fileno (filename), shown by priviewOTIAttachment. --%>
<dw:body>
	<dw:panel name="preview">
		<dw:form name="file" colCount="2">
			<dw:label name="filename" value="${filename}"/>
		</dw:form>
		<dw:html name="preview"><iframe src="<%= request.getContextPath() %>/oti.do?method=priviewOTIAttachment&fileno=${fileno}&_width=800&_height=600&__usersession_uuid=<%= __usersession_uuid %>"></iframe></dw:html>
	</dw:panel>
</dw:body>
