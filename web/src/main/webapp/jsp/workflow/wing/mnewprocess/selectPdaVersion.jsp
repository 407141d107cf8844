<%@ include file="/jsp/common/head.jspf" %>
<%-- A RES: hands the chosen version (pdaid) of pdid back to its opener. --%>
<m:body>
	<m:panel name="pda">
		<m:grid name="vds" dataSource="vds" readonly="true">
			<m:gridColumns>
				<m:gridTextInput name="pdaid" head="pdaid"/>
				<m:gridTextInput name="publish_time" head="publish_time"/>
			</m:gridColumns>
		</m:grid>
		<m:buttons>
			<m:button name="ok" value="确定" onclick="choosePda()"/>
		</m:buttons>
	</m:panel>
</m:body>
<script>
	function choosePda() {
		var grid = getObject("vds");
		getThisJSPSheet().getRES().closeRES(grid.getRowData(grid.getCurrentRow()).pdaid);
	}
</script>
