<%@ include file="/jsp/common/head.jspf" %>
<%-- sgrid.do?method=forwardExportGridRes: how to export the grid (vds format, scope, fileName, exportSum; the codes
     format, scope, exportsum; the exportable columns exportcol), handed back to the grid for
     sgrid.do?method=exportGridData --%>
<dw:body>
	<dw:form name="vds" dataSource="vds" colCount="2">
		<dw:dropdown name="format" labelValue="format" dsCode="format"/>
		<dw:dropdown name="scope" labelValue="scope" dsCode="scope"/>
		<dw:textInput dataType="string" name="fileName" labelValue="fileName"/>
		<dw:dropdown name="exportSum" labelValue="exportSum" dsCode="exportsum"/>
		<dw:checkboxList name="exportCol" labelValue="exportCol" dsCode="exportcol" colspan="2"/>
		<dw:buttons>
			<dw:button name="exportGridData" value="exportGridData" onclick="getThisJSPSheet().getRES().closeRES(getObject('vds').getValues())"/>
		</dw:buttons>
	</dw:form>
</dw:body>
