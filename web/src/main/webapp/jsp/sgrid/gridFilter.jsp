<%@ include file="/jsp/common/head.jspf" %>
<%-- sgrid.do?method=enterFilter: a condition on one of the grid's columns (dscolumns value, content; columnsInfo as the
     grid sent it); filters grid gridSessionid by it (sgrid.do?method=removeAndSetFilter, filter "column op 'value'";
     removeFilter shows all rows again) and hands the filter back --%>
<dw:body>
	<dw:form name="filter" colCount="2">
		<dw:dropdown name="columnName" labelValue="columnName" dsCode="dscolumns"/>
		<dw:dropdown name="op" labelValue="op" arrayCode="=:=,!=:!=,>:>,>=:>=,<:<,<=:<=,like:like" value="="/>
		<dw:textInput dataType="string" name="value" labelValue="value"/>
		<dw:buttons>
			<dw:button name="removeAndSetFilter" value="removeAndSetFilter" onclick="var filter = getObject('columnName').getValue() + ' ' + getObject('op').getValue() + ' \\'' + getObject('value').getValue() + '\\''; sef.run('sgrid.do?method=removeAndSetFilter', {gridSessionid: '${param.gridSessionid}', filter: filter}); getThisJSPSheet().getRES().closeRES(filter)"/>
			<dw:button name="removeFilter" value="removeFilter" onclick="sef.run('sgrid.do?method=removeFilter', {gridSessionid: '${param.gridSessionid}'}); getThisJSPSheet().getRES().closeRES(null)"/>
		</dw:buttons>
	</dw:form>
</dw:body>
