<%@ include file="/jsp/common/head.jspf" %>
<%-- PrintFactory.printPage, print style et: the print printer (PrintConfigInfo), its model file (filePath, fileName),
     which printPage wrote under the web root, and its data printData, the EtCell XML built from the business data: the
     single values (ALIASDATA; a picture is a base64 JPEG) and the rows (ROWDATA). No et plug-in here: a link to the
     model file, and the data as tables for the browser's print --%>
<% org.dom4j.Element data = org.dom4j.DocumentHelper.parseText(((com.solvovex.framework.dwPrint.PrintConfigInfo) request.getAttribute("printer")).getPrintData()).getRootElement();
   java.util.List<?> rows = data.element("ROWDATA").elements(); %>
<dw:body>
	<dw:html name="print">
		<p><a href="<%= request.getContextPath() %>/${printer.filePath}/${printer.fileName}">${printer.fileName}</a> <input type="button" value="print" onclick="window.print()"></p>
		<table>
<% for (Object o : data.element("ALIASDATA").elements()) { org.dom4j.Element e = (org.dom4j.Element) o; %>
			<tr><td><%= e.getName() %></td><td><%= "picture".equals(e.attributeValue("type")) ? "<img src=\"data:image/jpeg;base64," + e.getText() + "\">" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(e.getText()) %></td></tr>
<% } %>
		</table>
		<table border="1">
<% for (int i = 0; i < rows.size(); i++) { org.dom4j.Element row = (org.dom4j.Element) rows.get(i); %>
<%	if (i == 0) { %>
			<tr><% for (Object c : row.elements()) { %><th><%= ((org.dom4j.Element) c).getName() %></th><% } %></tr>
<%	} %>
			<tr><% for (Object c : row.elements()) { %><td><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(((org.dom4j.Element) c).getText()) %></td><% } %></tr>
<% } %>
		</table>
	</dw:html>
</dw:body>
