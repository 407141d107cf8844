<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=fwPageProcessVarJsp: the variables that version pdaid defines (processvar) --%>
<dw:body>
	<grid:grid name="processvar" dataSource="processvar" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="var_name" head="var_name"/>
			<grid:gridTextInput name="var_chname" head="var_chname"/>
			<grid:gridTextInput name="var_type" head="var_type"/>
			<grid:gridTextInput name="isnotnull" head="isnotnull"/>
			<grid:gridTextInput name="comments" head="comments"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
