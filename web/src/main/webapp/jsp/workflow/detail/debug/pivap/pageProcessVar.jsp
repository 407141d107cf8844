<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpivap.do?method=fwPageProcessVarJsp: the variables of instance piid (vds) --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="varname" head="varname"/>
			<grid:gridTextInput name="varchname" head="varchname"/>
			<grid:gridTextInput name="varvalue" head="varvalue"/>
			<grid:gridTextInput name="comments" head="comments"/>
			<grid:gridTextInput name="alertstr" head="alertstr"/>
			<grid:gridTextInput name="showorder" head="showorder"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
