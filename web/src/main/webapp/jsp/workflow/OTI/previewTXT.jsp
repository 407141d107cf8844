<%@ include file="/jsp/common/head.jspf" %>
<%-- A text attachment, as the code writes it (strhtml). --%>
<dw:body>
	<dw:panel name="txt">
		<dw:html name="txt">${strhtml}</dw:html>
	</dw:panel>
</dw:body>
