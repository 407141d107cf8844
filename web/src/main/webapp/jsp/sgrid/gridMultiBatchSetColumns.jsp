<%@ include file="/jsp/common/head.jspf" %>
<%-- sgrid.do?method=enterMultiBatchSetColumns (and enterSingleBatchSet, enterMultiBatchSetOneColumn): one value per
     column of jColumns ([{columnName, columnHead}], as enterCombinedSort takes them) set on all or on the selected
     rows of grid gridSessionid (batchSetAllData, batchSetSelectedData: batchSetMapping {column: value}; from
     enterMultiBatchSetColumns the columns given a value only) --%>
<% org.json.JSONArray columns = new org.json.JSONArray(request.getParameter("jColumns")); %>
<script>
function batchSetMapping() {
	var values = getObject('batchSet').getValues(), filled = {};
	for (var name in values)
		if (values[name] !== "" || "${param.method}" !== "enterMultiBatchSetColumns") filled[name] = values[name];
	return JSON.stringify(filled);
}
</script>
<dw:body>
	<dw:form name="batchSet" colCount="1">
<% for (int i = 0; i < columns.length(); i++) { %>
		<dw:textInput dataType="string" name='<%= columns.getJSONObject(i).getString("columnName") %>' labelValue='<%= columns.getJSONObject(i).getString("columnHead") %>'/>
<% } %>
		<dw:buttons>
			<dw:button name="batchSetAllData" value="batchSetAllData" onclick="sef.run('sgrid.do?method=batchSetAllData', {gridSessionid: '${param.gridSessionid}', batchSetMapping: batchSetMapping()}); getThisJSPSheet().getRES().closeRES(true)"/>
			<dw:button name="batchSetSelectedData" value="batchSetSelectedData" onclick="sef.run('sgrid.do?method=batchSetSelectedData', {gridSessionid: '${param.gridSessionid}', batchSetMapping: batchSetMapping()}); getThisJSPSheet().getRES().closeRES(true)"/>
		</dw:buttons>
	</dw:form>
</dw:body>
