<%@ include file="/jsp/common/head.jspf" %>
<mui:body>
	<mui:panel name="entrance">
		<mui:form name="process">
			<mui:stringBox name="piid" labelValue="piid" value="${param.piid}" readonly="true"/>
			<mui:buttonGroup>
				<mui:button name="goProcess" value="办理" onclick="goMProcess()"/>
			</mui:buttonGroup>
		</mui:form>
	</mui:panel>
</mui:body>
<script>
	function goMProcess() {
		var answer = sef.json("worklistabouteid.do?method=goMProcess", {piid: "${param.piid}"});
		var info = JSON.parse(answer.goprocess_info);
		if (answer.goprocess_code == "1")
			sef.go("mprocess.do?method=fwMUTP", {tid: info.tid});
		else if (answer.goprocess_code == "3")
			sef.go("mflowtoken.do?method=fwRESMultiWorklist", {piid: "${param.piid}", eid: "${param.piid}"});
		else
			sef.show(answer.goprocess_info);
	}
</script>
