<%@ include file="/jsp/common/head.jspf" %>
<%-- A RES: the users (userinfor) to choose one from; the chosen row goes back to the opener. --%>
<grid:lovBody dataWindowName="userinfor">
	<grid:lovTable name="userinfor" dataSource="userinfor" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="userid" head="userid"/>
			<grid:gridTextInput name="username" head="username"/>
		</grid:gridColumns>
	</grid:lovTable>
</grid:lovBody>
