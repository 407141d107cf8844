<%@ include file="/jsp/common/head.jspf" %>
<%-- The data view (opened as it is, and by dataview.do?method=tryToExecuteSqlWithIn300 / tryToExecuteSqlAll): a
     SELECT trysqlstr and its rows (sqlresult, its columns those of the query; rowsgot of allrows, the first 300
     when showgetallrowsbtn) --%>
<% com.solvovex.framework.util.DataStore sqlresult = (com.solvovex.framework.util.DataStore) request.getAttribute("sqlresult"); %>
<dw:body>
	<dw:form name="sql" colCount="2">
		<dw:multiLineText name="trysqlstr" labelValue="trysqlstr" value="${param.trysqlstr}" colspan="2"/>
		<dw:textInput dataType="string" name="rowsgot" labelValue="rowsgot" value="${rowsgot}" readonly="true"/>
		<dw:textInput dataType="string" name="allrows" labelValue="allrows" value="${allrows}" readonly="true"/>
		<dw:buttons>
			<dw:button name="tryToExecuteSqlWithIn300" value="tryToExecuteSqlWithIn300" onclick="sef.go('dataview.do?method=tryToExecuteSqlWithIn300', {trysqlstr: getObject('trysqlstr').getValue()})"/>
			<dw:button name="tryToExecuteSqlAll" value="tryToExecuteSqlAll" onclick="sef.go('dataview.do?method=tryToExecuteSqlAll', {trysqlstr: getObject('trysqlstr').getValue()})"/>
			<dw:button name="exportToFile" value="exportToFile" onclick="sef.go('dataview.do?method=exportToFile', {trysqlstr: getObject('trysqlstr').getValue()})"/>
		</dw:buttons>
	</dw:form>
<% if (sqlresult != null) { %>
	<grid:grid name="sqlresult" dataSource="sqlresult">
		<grid:gridColumns>
<% for (String column : sqlresult.getColumnName()) { %>
			<grid:gridTextInput name="<%= column %>" head="<%= column %>" readonly="true"/>
<% } %>
		</grid:gridColumns>
	</grid:grid>
<% } %>
</dw:body>
