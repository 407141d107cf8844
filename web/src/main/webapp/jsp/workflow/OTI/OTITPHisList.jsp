<%@ include file="/jsp/common/head.jspf" %>
<%-- A task point of ad-hoc workflow oti_piid: its arrangement (pdinfor) and its handling (tiinfor), as the code writes them. --%>
<dw:body>
	<dw:panel name="tphislist">
		<dw:html name="pdinfor">${pdinfor}</dw:html>
		<dw:html name="tiinfor">${tiinfor}</dw:html>
	</dw:panel>
</dw:body>
