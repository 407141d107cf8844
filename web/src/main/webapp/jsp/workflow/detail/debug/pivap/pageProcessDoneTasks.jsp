<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpivap.do?method=getAllTasksByPI: the tasks of instance piid (tasklist) --%>
<dw:body>
	<grid:grid name="tasklist" dataSource="tasklist" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="tid" head="tid"/>
			<grid:gridTextInput name="tname" head="tname"/>
			<grid:gridTextInput name="tstatus" head="tstatus"/>
			<grid:gridTextInput name="isrun" head="isrun"/>
			<grid:gridTextInput name="tctime" head="tctime"/>
			<grid:gridTextInput name="tetime" head="tetime"/>
			<grid:gridTextInput name="assigneename" head="assigneename"/>
			<grid:gridTextInput name="candidatename" head="candidatename"/>
			<grid:gridTextInput name="completename" head="completename"/>
			<grid:gridTextInput name="comment" head="comment"/>
			<grid:gridTextInput name="description" head="description"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
