<%@ include file="/jsp/common/head.jspf" %>
<%-- processdetail.do?method=forwardTabProcessDoneTasks: the tasks of instance piid (tasklist) --%>
<dw:body>
	<grid:grid name="tasklist" dataSource="tasklist" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="tid" head="tid"/>
			<grid:gridTextInput name="tname" head="tname"/>
			<grid:gridTextInput name="completename" head="completename"/>
			<grid:gridTextInput name="tetime" head="tetime"/>
			<grid:gridTextInput name="isrun" head="isrun"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
