<%@ include file="/jsp/common/head.jspf" %>
<%-- The active processes of the same business object (pbiz) and process (pdaid); newProcess names the action that
     starts one more anyway ("" where none may be started). --%>
<% if (request.getAttribute("newProcess") == null) request.setAttribute("newProcess", "doNewProcessByPdaid"); %>
<m:body>
	<m:panel name="activepi">
		<m:form name="pd">
			<m:label name="pdlabel" value="${pdlabel}"/>
		</m:form>
		<m:grid name="pivds" dataSource="pivds" readonly="true">
			<m:gridColumns>
				<m:gridTextInput name="piid" head="piid"/>
				<m:gridTextInput name="taskstatus" head="taskstatus"/>
				<m:gridTextInput name="pctime" head="pctime"/>
			</m:gridColumns>
		</m:grid>
		<m:buttons>
			<m:button name="view" value="查看" onclick="viewProcess()"/>
			<% if (!"".equals(request.getAttribute("newProcess"))) { %>
			<m:button name="newProcess" value="发起" onclick="newProcess()"/>
			<% } %>
		</m:buttons>
	</m:panel>
</m:body>
<script>
	function viewProcess() {
		var grid = getObject("pivds");
		sef.go("mprocessdetail.do?method=enterViewProcess", {piid: grid.getRowData(grid.getCurrentRow()).piid});
	}
	function newProcess() {
		var para = ${empty jpara ? "{}" : jpara};
		para.pdaid = "${pdaid}";
		para.pdid = "";
		sef.show(sef.json("process.do?method=${newProcess}", para).newprocess_info);
	}
</script>
