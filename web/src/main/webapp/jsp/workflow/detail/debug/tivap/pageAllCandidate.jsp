<%@ include file="/jsp/common/head.jspf" %>
<%-- seftivap.do?method=getAllCandidate: the users behind each candidate of task tiid (vds) --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="handlerid" head="handlerid"/>
			<grid:gridTextInput name="handlername" head="handlername"/>
			<grid:gridTextInput name="userid" head="userid"/>
			<grid:gridTextInput name="username" head="username"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
