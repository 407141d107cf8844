<%@ include file="/jsp/common/head.jspf" %>
<%-- seftable.do?method=fwMultiLineResultJSP, fwdutyposition_task, fwdproletype, fwdutyposition_task_role: the rows of a
     table (tableinfo), a column for each of its columns (tablestructure) --%>
<dw:body>
	<grid:grid name="tableinfo" dataSource="tableinfo" readonly="true">
		<grid:gridColumns>
		<% for (Object column : (java.util.List<?>) request.getAttribute("tablestructure")) {
			String name = String.valueOf(((java.util.Map<?, ?>) column).get("column_name")).toLowerCase(); %>
			<grid:gridTextInput name="<%= name %>" head="<%= name %>"/>
		<% } %>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
