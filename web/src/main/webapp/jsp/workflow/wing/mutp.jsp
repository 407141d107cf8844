<%@ include file="/jsp/common/head.jspf" %>
<%@ page import="com.solvovex.framework.util.DataObject, com.solvovex.apps.process.bean.ProcessButton, org.json.JSONArray" %>
<%-- Doing task tid on the phone: its business page (businessUrl) and its buttons (btnsArr); a button submits the task
     with its name as FlowPath, then the flow token tells where to go. The task point's hidden buttons (m_visible 0) are
     not shown. --%>
<% DataObject mutp = (DataObject) request.getAttribute("mutp_para");
   JSONArray btns = new JSONArray();
   for (String arr : new String[] {"btnsArr", "btnsPicArr"})
       for (int i = 0; i < ((JSONArray) mutp.get(arr)).length(); i++)
           btns.put(((JSONArray) mutp.get(arr)).get(i)); %>
<m:body>
	<m:panel name="utp">
		<m:buttons name="btns">
			<% for (int i = 0; i < btns.length(); i++) { ProcessButton btn = (ProcessButton) btns.get(i); %>
			<m:button name="<%= btn.getName() %>" value="<%= btn.getLabel() %>" onclick="<%= \"completeTask('\" + btn.getName() + \"')\" %>"/>
			<% } %>
		</m:buttons>
		<m:html name="business"><iframe src="<%= request.getContextPath() %>/${mutp_para.businessUrl}&_width=${param._width}&_height=${param._height}&__usersession_uuid=<%= __usersession_uuid %>"></iframe></m:html>
	</m:panel>
</m:body>
<script>
	var task = {tid: "${mutp_para.tid}", eid: "${mutp_para.eid}", piid: "${mutp_para.piid}", tpid: "${mutp_para.tpid}", pdaid: "${mutp_para.pdaid}"};
	function completeTask(flowPath) {
		task.FlowPath = flowPath;
		sef.run("process.do?method=completeTask", task);
		var token = sef.json("mflowtoken.do?method=getFlowToken", task);
		if (token.tidToOpen)
			sef.go("mprocess.do?method=fwMUTP", {tid: token.tidToOpen});
		else if (token.url)
			sef.go(token.url, {msgtext: token.msgText, msgdetail: token.msgDetail});
		else
			sef.go("mflowtoken.do?method=fwBeaconMultiWorklist", {piid: task.piid, worklist: JSON.stringify(token.worklist)});
	}
</script>
