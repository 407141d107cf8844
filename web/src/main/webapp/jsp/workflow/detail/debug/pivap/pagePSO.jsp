<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpivap.do?method=fwPagePSOJsp: the process objects of instance piid (pipso), of its version (pdapo) and the
     version's additional ones (apds) --%>
<dw:body>
	<grid:grid name="pipso" dataSource="pipso" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="psoid" head="psoid"/>
		</grid:gridColumns>
	</grid:grid>
	<grid:grid name="pdapo" dataSource="pdapo" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="potypeid" head="potypeid"/>
			<grid:gridTextInput name="poid" head="poid"/>
		</grid:gridColumns>
	</grid:grid>
<%@ include file="/jsp/workflow/detail/debug/pivap/apdsGrid.jspf" %>
</dw:body>
