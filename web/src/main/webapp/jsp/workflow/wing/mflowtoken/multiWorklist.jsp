<%@ include file="/jsp/common/head.jspf" %>
<%-- The tasks of process piid that the user may do. --%>
<m:body>
	<m:panel name="worklist">
		<m:grid name="worklistds" dataSource="worklistds" readonly="true">
			<m:gridColumns>
				<m:gridTextInput name="todoabstractmodel" head="todoabstractmodel"/>
				<m:gridTextInput name="tid" head="tid"/>
			</m:gridColumns>
		</m:grid>
		<m:buttons>
			<m:button name="doTask" value="办理" onclick="doTask()"/>
		</m:buttons>
	</m:panel>
</m:body>
<script>
	function doTask() {
		var grid = getObject("worklistds");
		sef.go("mprocess.do?method=fwMUTP", {tid: grid.getRowData(grid.getCurrentRow()).tid});
	}
</script>
