<%@ include file="/jsp/common/head.jspf" %>
<%@ page import="com.solvovex.framework.util.DataObject, com.solvovex.framework.util.DataStore" %>
<%-- A RES: task point elementid of the model of ad-hoc workflow piid (tpinfor) and its users (userinfor). --%>
<% DataObject tp = new DataObject();
   tp.put("userinfor", request.getAttribute("userinfor"));
   DataStore users = tp.getDataStore("userinfor", new DataStore());
   StringBuilder userids = new StringBuilder();
   for (int i = 0; i < users.rowCount(); i++)
       userids.append(i == 0 ? "" : ",").append(users.getString(i, "userid")); %>
<dw:body>
	<dw:panel name="tp">
		<dw:form name="tpinfor" dataSource="tpinfor" colCount="2">
			<dw:textInput dataType="string" name="elementname" labelValue="任务名称"/>
			<dw:multiLineText name="task_description" labelValue="任务描述"/>
			<dw:textInput name="cqsj" labelValue="超期日期" dataType="date"/>
			<dw:textInput name="gjts" labelValue="gjts" dataType="number"/>
			<dw:checkbox name="yyzb" labelValue="yyzb"/>
			<dw:textInput dataType="string" name="userids" labelValue="责任人" value="<%= userids.toString() %>"/>
			<dw:buttons>
				<dw:button name="addUser" value="责任人" onclick="addUser()"/>
				<dw:button name="ok" value="确定" onclick="setCurrentTP()"/>
			</dw:buttons>
		</dw:form>
	</dw:panel>
</dw:body>
<script>
	var piid = "${piid}", elementid = "${elementid}";
	function addUser() {
		sef.res("oti.do?method=openOTIUserLov", {userid: ""}, function (user) {
			if (!user) return;
			var form = getObject("tpinfor"), userids = form.getValue("userids");
			form.setValue("userids", (userids ? userids + "," : "") + user.get("userid"));
		});
	}
	function setCurrentTP() {
		var form = getObject("tpinfor"), userinfor = [];
		var userids = form.getValue("userids") ? form.getValue("userids").split(",") : [];
		for (var i = 0; i < userids.length; i++)
			userinfor.push({userid: userids[i]});
		sef.run("oti.do?method=setCurrentNameToSession", {piid: piid, id: elementid, newname: form.getValue("elementname")});
		var answer = sef.run("oti.do?method=setCurrentTP", {piid: piid, elementid: elementid,
			elementname: form.getValue("elementname"), task_description: form.getValue("task_description"),
			cqsj: form.getValue("cqsj"), gjts: form.getValue("gjts"), yyzb: form.getValue("yyzb"),
			userinfor: JSON.stringify(userinfor)});
		if (answer)
			sef.show(answer);
		else
			getThisJSPSheet().getRES().closeRES(elementid);
	}
</script>
