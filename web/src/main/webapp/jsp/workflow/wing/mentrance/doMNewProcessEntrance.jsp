<%@ include file="/jsp/common/head.jspf" %>
<%-- The request's parameters start the process (ProcessBPO.doNewProcess); selectPda names the version RES. --%>
<% if (request.getAttribute("selectPda") == null) request.setAttribute("selectPda", "fwSelectPDARES"); %>
<mui:body>
	<mui:panel name="entrance">
		<mui:form name="newprocess">
			<mui:stringBox name="pdid" labelValue="pdid" value="${param.pdid}" readonly="true"/>
			<mui:stringBox name="bljgid" labelValue="bljgid" value="${param.bljgid}" readonly="true"/>
			<mui:buttonGroup>
				<mui:button name="doNewProcess" value="发起" onclick="doMNewProcess()"/>
			</mui:buttonGroup>
		</mui:form>
	</mui:panel>
</mui:body>
<script>
	var para = {};
	<% for (java.util.Enumeration<String> e = request.getParameterNames(); e.hasMoreElements();) { String n = e.nextElement(); %>
	para["<%= org.apache.commons.lang.StringEscapeUtils.escapeJavaScript(n) %>"] = "<%= org.apache.commons.lang.StringEscapeUtils.escapeJavaScript(request.getParameter(n)) %>";
	<% } %>
	delete para.__usersession_uuid; delete para.method; delete para._width; delete para._height;
	sef.show(sef.json("mprocess.do?method=getDoMNewProcessEntranceInfo", para).title);
	function doMNewProcess() {
		var answer = sef.json("mprocess.do?method=handleDoMNewProcessRequest", para);
		var info = JSON.parse(answer.newprocess_info);
		if (answer.newprocess_code == "1")
			sef.go("mprocess.do?method=fwMUTP", {tid: info.tid});
		else if (answer.newprocess_code == "2")
			sef.go("mprocess.do?method=fwNoRightNewProcessJSP", {bljgid: para.bljgid, pdid: info.pdid, pdlabel: info.pdlabel, rolelist: info.rolelist});
		else if (answer.newprocess_code == "6")
			sef.res("mprocess.do?method=${selectPda}", {pdid: para.pdid, bljgid: para.bljgid, jpara: JSON.stringify(para)}, function (pdaid) {
				para.pdaid = pdaid;
				sef.show(sef.json("process.do?method=doNewProcessByPdaid", para).newprocess_info);
			});
		else
			sef.show(answer.newprocess_info);
	}
</script>
