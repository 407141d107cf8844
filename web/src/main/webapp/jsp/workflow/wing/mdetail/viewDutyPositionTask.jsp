<%@ include file="/jsp/common/head.jspf" %>
<%-- The tasks of process piid (processdetail.do getAllTasksByPI). --%>
<m:body>
	<m:panel name="dptask">
		<m:grid name="tasklist" dataSource="tasklist" readonly="true">
			<m:gridColumns>
				<m:gridTextInput name="tname" head="tname"/>
				<m:gridTextInput name="completename" head="completename"/>
				<m:gridTextInput name="tetime" head="tetime"/>
				<m:gridTextInput name="isrun" head="isrun"/>
			</m:gridColumns>
		</m:grid>
	</m:panel>
</m:body>
<script>
	getObject("tasklist").fill("processdetail.do?method=getAllTasksByPI", {piid: "${piid}"});
</script>
