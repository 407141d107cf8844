<%@ include file="/jsp/common/head.jspf" %>
<%-- seftable.do?method=fwSingleLineResultJSP / fwSingleLineResultForPdidJSP: the one row of a table (tableinfo), a
     field for each of its columns (tablestructure) --%>
<dw:body>
	<dw:form name="tableinfo" dataSource="tableinfo" colCount="2">
	<% for (Object column : (java.util.List<?>) request.getAttribute("tablestructure")) {
		String name = String.valueOf(((java.util.Map<?, ?>) column).get("column_name")).toLowerCase(); %>
		<dw:textInput name="<%= name %>" dataType="string" labelValue="<%= name %>" readonly="true"/>
	<% } %>
	</dw:form>
</dw:body>
