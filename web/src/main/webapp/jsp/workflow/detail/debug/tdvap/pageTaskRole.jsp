<%@ include file="/jsp/common/head.jspf" %>
<%-- seftdvap.do?method=getTaskRole: the roles that may do task point tpid (vds) --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="roleid" head="roleid"/>
			<grid:gridTextInput name="name" head="name"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
