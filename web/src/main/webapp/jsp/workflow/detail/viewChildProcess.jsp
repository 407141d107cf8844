<%@ include file="/jsp/common/head.jspf" %>
<%-- processdetail.do?method=forwardSubProcess: the child processes of instance piid (childprocessvds) --%>
<dw:body>
	<grid:grid name="childprocessvds" dataSource="childprocessvds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="piid_child" head="piid_child"/>
			<grid:gridTextInput name="pdlabel_child" head="pdlabel_child"/>
			<grid:gridTextInput name="processState_child" head="processState_child"/>
			<grid:gridTextInput name="polabel_child" head="polabel_child"/>
			<grid:gridTextInput name="pctime_child" head="pctime_child"/>
			<grid:gridTextInput name="petime_child" head="petime_child"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
