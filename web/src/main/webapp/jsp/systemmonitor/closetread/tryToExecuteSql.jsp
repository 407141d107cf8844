<%@ include file="/jsp/common/head.jspf" %>
<%-- systemmonitor.do?method=tryToExecuteSql: the tried SQL's rows (dssqlresult, its columns those of the query),
     its run time and the rows it had when traced --%>
<dw:body>
	<dw:form name="sqlrun" colCount="2">
		<dw:textInput dataType="string" name="rawSqlNRows" labelValue="rawSqlNRows" value="${rawSqlNRows}" readonly="true"/>
		<dw:textInput dataType="string" name="sqlRunTime" labelValue="sqlRunTime" value="${sqlRunTime}" readonly="true"/>
	</dw:form>
	<grid:grid name="dssqlresult" dataSource="dssqlresult">
		<grid:gridColumns>
<% for (String column : ((com.solvovex.framework.util.DataStore) request.getAttribute("dssqlresult")).getColumnName()) { %>
			<grid:gridTextInput name="<%= column %>" head="<%= column %>" readonly="true"/>
<% } %>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
