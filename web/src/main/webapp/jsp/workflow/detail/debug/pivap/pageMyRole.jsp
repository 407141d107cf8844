<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpivap.do?method=fwPageMyRoleJsp: the signed-in user's groups in the engine (vds) --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="groupid" head="groupid"/>
			<grid:gridTextInput name="groupName" head="groupName"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
