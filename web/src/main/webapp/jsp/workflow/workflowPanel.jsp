<%@ include file="/jsp/common/head.jspf" %>
<%@ page import="com.solvovex.apps.process.bean.ProcessButton, java.util.Map, org.json.JSONArray" %>
<%-- process.do?method=enterWorkflowPanel: the task that the user has claimed (utp_para, ProcessBPO.prepareDoTask), its
     business page (businessUrl) and its buttons; a button that submits (tosubmit 1) completes the task on its FlowPath;
     where the task's watchdog failed (tpwatchdog_exeception_flag), its errors --%>
<dw:body>
	<dw:form name="utp">
		<dw:textInput name="tdlabel" dataType="string" labelValue="tdlabel" value="${utp_para.tdlabel}" readonly="true"/>
		<dw:textInput name="piid" dataType="string" labelValue="piid" value="${utp_para.piid}" readonly="true"/>
		<dw:textInput name="tid" dataType="string" labelValue="tid" value="${utp_para.tid}" readonly="true"/>
		<dw:buttons>
<%	Map utp = (Map) request.getAttribute("utp_para");
	for (String list : new String[] { "btnsArr", "btnsPicArr" }) {
		JSONArray buttons = (JSONArray) utp.get(list);
		for (int i = 0; i < buttons.length(); i++) {
			ProcessButton button = (ProcessButton) buttons.get(i);
			if (!"1".equals(button.getToSubmit()))
				continue;
			pageContext.setAttribute("button", button); %>
			<dw:button name="${button.name}" value="${button.label}" onclick="sef.show(sef.run('process.do?method=completeTask', {tid: '${utp_para.tid}', eid: '${utp_para.eid}', piid: '${utp_para.piid}', tpid: '${utp_para.tpid}', pdaid: '${utp_para.pdaid}', FlowPath: '${button.name}'}))"/>
<%		}
	} %>
<% if (Boolean.TRUE.equals(utp.get("tpwatchdog_exeception_flag"))) { %>
			<dw:button name="fwViewTPWatchdogExceptionInfoRES" value="fwViewTPWatchdogExceptionInfoRES" onclick="sef.res('process.do?method=fwViewTPWatchdogExceptionInfoRES', {tid: '${utp_para.tid}'})"/>
<% } %>
			<dw:button name="unclaimTask" value="unclaimTask" onclick="sef.show(sef.run('process.do?method=unclaimTask', {tid: '${utp_para.tid}'}))"/>
		</dw:buttons>
	</dw:form>
	<dw:tab name="utpTab">
		<dw:tabPage name="business" labelValue="${utp_para.tdlabel}" onclick="this.open('${utp_para.businessUrl}')"/>
	</dw:tab>
</dw:body>
