<%@ include file="/jsp/common/head.jspf" %>
<%-- PrintFactory.printPage, print style excel: the print printer (PrintConfigInfo); printPage writes no model file and
     builds no data for this style, so the configured model file (filePath, fileName) as a link --%>
<dw:body>
	<dw:html name="print"><a href="<%= request.getContextPath() %>/${printer.filePath}/${printer.fileName}">${printer.fileName}</a></dw:html>
</dw:body>
