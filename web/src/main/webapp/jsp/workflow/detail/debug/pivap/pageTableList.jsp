<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpivap.do?method=fwPageTableListJsp: the work sheets of version pdaid (form_vds) and their tables, own and
     loaded (grid_vds) --%>
<dw:body>
	<grid:grid name="form_vds" dataSource="form_vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="wsdid" head="wsdid"/>
			<grid:gridTextInput name="wsdlabel" head="wsdlabel"/>
		</grid:gridColumns>
	</grid:grid>
	<grid:grid name="grid_vds" dataSource="grid_vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="table_name" head="table_name"/>
			<grid:gridTextInput name="is_mastertable" head="is_mastertable"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
