<%@ include file="/jsp/common/head.jspf" %>
<%-- sgrid.do?method=forwardExportGridRes: how to export the grid (vds format, scope, fileName, exportSum; the codes
     format, scope, exportsum; the exportable columns exportcol), handed back to the grid for
     sgrid.do?method=exportGridData; every exportable column ticked to begin with --%>
<% com.solvovex.framework.util.DataStore exportcol = (com.solvovex.framework.util.DataStore) request.getAttribute("exportcol");
   StringBuilder allCols = new StringBuilder();
   for (int i = 0; i < exportcol.rowCount(); i++) allCols.append(i == 0 ? "" : ",").append(exportcol.getString(i, "value")); %>
<dw:body>
	<dw:form name="vds" dataSource="vds" colCount="2">
		<dw:dropdown name="format" labelValue="format" dsCode="format"/>
		<dw:dropdown name="scope" labelValue="scope" dsCode="scope"/>
		<dw:textInput dataType="string" name="fileName" labelValue="fileName"/>
		<dw:dropdown name="exportSum" labelValue="exportSum" dsCode="exportsum"/>
		<dw:checkboxList name="exportCol" labelValue="exportCol" dsCode="exportcol" value="<%= allCols.toString() %>" colspan="2"/>
		<dw:buttons>
			<dw:button name="exportGridData" value="exportGridData" onclick="getThisJSPSheet().getRES().closeRES(getObject('vds').getValues())"/>
		</dw:buttons>
	</dw:form>
</dw:body>
