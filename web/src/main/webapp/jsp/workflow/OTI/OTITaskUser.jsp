<%@ include file="/jsp/common/head.jspf" %>
<%-- The users of the task point tpid of task tid (taskuserlist): add, delete, or hand the task to one (rwts). --%>
<dw:body>
	<dw:panel name="taskuser">
		<dw:form name="task" colCount="2">
			<dw:label name="todoAbstractModel" value="${todoAbstractModel}"/>
		</dw:form>
		<grid:grid name="taskuserlist" dataSource="taskuserlist" readonly="true">
			<grid:gridColumns>
				<grid:gridTextInput name="taskuserid" head="taskuserid"/>
				<grid:gridTextInput name="taskusername" head="taskusername"/>
			</grid:gridColumns>
		</grid:grid>
		<dw:form name="buttons">
			<dw:buttons>
				<dw:button name="add" value="添加" onclick="addOTITaskUser()"/>
				<dw:button name="delete" value="删除" onclick="deleteOTITaskUser()"/>
				<dw:button name="rwts" value="任务推送" onclick="rwts()"/>
			</dw:buttons>
		</dw:form>
	</dw:panel>
</dw:body>
<script>
	var task = {tpid: "${tpid}", tid: "${tid}"};
	function currentUserid() {
		var grid = getObject("taskuserlist");
		return grid.getRowData(grid.getCurrentRow()).taskuserid;
	}
	function refresh() {
		sef.go("oti.do?method=fwdRwzbRES", {tid: task.tid});
	}
	function addOTITaskUser() {
		sef.res("oti.do?method=openOTIUserLov", {userid: ""}, function (user) {
			if (!user) return;
			sef.run("oti.do?method=addOTITaskUser", {tpid: task.tpid, tid: task.tid, userid: user.get("userid")});
			refresh();
		});
	}
	function deleteOTITaskUser() {
		var answer = sef.json("oti.do?method=deleteOTITaskUser", {tpid: task.tpid, tid: task.tid, userid: currentUserid()});
		if (answer.resultcode == "0")
			refresh();
		else
			sef.show(answer.resulttxt);
	}
	function rwts() {
		sef.run("oti.do?method=rwts", {tid: task.tid, taskuserid: currentUserid()});
	}
</script>
