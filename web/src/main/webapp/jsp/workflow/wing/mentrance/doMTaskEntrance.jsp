<%@ include file="/jsp/common/head.jspf" %>
<mui:body>
	<mui:panel name="entrance">
		<mui:form name="task">
			<mui:stringBox name="tid" labelValue="tid" value="${param.tid}" readonly="true"/>
			<mui:buttonGroup>
				<mui:button name="doTask" value="办理" onclick="doMTask()"/>
			</mui:buttonGroup>
		</mui:form>
	</mui:panel>
</mui:body>
<script>
	sef.show(sef.json("mprocess.do?method=getDoMTaskEntranceInfo", {tid: "${param.tid}"}).title);
	function doMTask() {
		sef.go(sef.json("mprocess.do?method=handleDoMTaskRequest", {tid: "${param.tid}"}).url);
	}
</script>
