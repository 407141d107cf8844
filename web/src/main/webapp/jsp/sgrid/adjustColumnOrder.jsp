<%@ include file="/jsp/common/head.jspf" %>
<%-- sgrid.do?method=fwdAdjustColumnOrder: the grid's frozen and unfrozen columns (frozencolumninfo,
     unfrozencolumninfo, their columns as the grid sent them) to be moved; getAdjustColumnOrder answers the new order
     ({frozencolumns, unfrozencolumns}), handed back to the grid --%>
<dw:body>
<% for (String ds : new String[] { "frozencolumninfo", "unfrozencolumninfo" }) { %>
	<grid:grid name="<%= ds %>" dataSource="<%= ds %>" rowMoveMenu="true">
		<grid:gridTitle value="<%= ds %>"/>
		<grid:gridColumns>
<% for (String column : ((com.solvovex.framework.util.DataStore) request.getAttribute(ds)).getColumnName()) { %>
			<grid:gridTextInput name="<%= column %>" head="<%= column %>" readonly="true"/>
<% } %>
		</grid:gridColumns>
	</grid:grid>
<% } %>
	<dw:form name="columnOrder" colCount="1">
		<dw:buttons>
			<dw:button name="getAdjustColumnOrder" value="getAdjustColumnOrder" onclick="getThisJSPSheet().getRES().closeRES(sef.json('sgrid.do?method=getAdjustColumnOrder', {frozencolumnconfig: JSON.stringify(getObject('frozencolumninfo').getAllData()), unfrozencolumnconfig: JSON.stringify(getObject('unfrozencolumninfo').getAllData())}))"/>
		</dw:buttons>
	</dw:form>
</dw:body>
