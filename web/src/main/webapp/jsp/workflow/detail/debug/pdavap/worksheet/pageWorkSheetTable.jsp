<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=fwPageWorkSheetTableJsp: the work-sheet tables of version pdaid, own and loaded (vds) --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="table_name" head="table_name"/>
			<grid:gridTextInput name="is_mastertable" head="is_mastertable"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
