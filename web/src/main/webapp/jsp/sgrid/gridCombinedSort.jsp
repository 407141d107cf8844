<%@ include file="/jsp/common/head.jspf" %>
<%-- sgrid.do?method=enterCombinedSort: the grid's sortable columns (dscolumns value, content) to sort by; sorts grid
     gridSessionid by them (sgrid.do?method=sort, sortStr "column:asc|desc,...") and hands sortStr back --%>
<dw:body>
	<dw:form name="sort" colCount="2">
		<dw:multiSelect name="columns" labelValue="columns" dsCode="dscolumns"/>
		<dw:dropdown name="order" labelValue="order" arrayCode="asc:asc,desc:desc" value="asc"/>
		<dw:buttons>
			<dw:button name="sort" value="sort" onclick="var order = getObject('order').getValue(); var sortStr = getObject('columns').getValue().split(',').map(function (column) { return column + ':' + order; }).join(','); sef.run('sgrid.do?method=sort', {gridSessionid: '${param.gridSessionid}', sortStr: sortStr}); getThisJSPSheet().getRES().closeRES(sortStr)"/>
		</dw:buttons>
	</dw:form>
</dw:body>
