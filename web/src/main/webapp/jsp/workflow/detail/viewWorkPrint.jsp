<%@ include file="/jsp/common/head.jspf" %>
<%-- processdetail.do?method=forwardTabWorkSheetPrintContent: the printed work sheet of instance piid (phtml) --%>
<dw:body>
	<dw:html name="phtml">${phtml}</dw:html>
</dw:body>
