<%@ include file="/jsp/common/head.jspf" %>
<%-- processdetail.do?method=enterViewProcess: the detail viewer of instance piid. Each tab shows the page of its tab
     action of processdetail.do; the instance's page links (pequrl, wsdataurl) beside them. --%>
<% String tab = request.getContextPath() + "/processdetail.do?_width=960&_height=540&__usersession_uuid="
		+ __usersession_uuid + "&piid=" + request.getAttribute("piid") + "&method="; %>
<dw:body>
	<dw:html name="links"><a href="${pequrl}">${peqlabel}</a> <a href="${wsdataurl}">wsdataurl</a></dw:html>
	<dw:tab name="detail">
		<dw:tabPage name="BussinessSummary" labelValue="BussinessSummary">
			<dw:html name="BussinessSummaryPage"><iframe name="BussinessSummary" src="<%= tab %>forwardTabBussinessSummary&haveWaitingTask=${haveWaitingTask}"></iframe></dw:html>
		</dw:tabPage>
		<dw:tabPage name="ProcessDiagram" labelValue="ProcessDiagram">
			<dw:html name="ProcessDiagramPage"><iframe name="ProcessDiagram" src="<%= tab %>forwardTabProcessDiagram"></iframe></dw:html>
		</dw:tabPage>
		<dw:tabPage name="DutyPositionTask" labelValue="DutyPositionTask">
			<dw:html name="DutyPositionTaskPage"><iframe name="DutyPositionTask" src="<%= tab %>forwardTabDutyPositionTask"></iframe></dw:html>
		</dw:tabPage>
		<dw:tabPage name="ProcessDoneTasks" labelValue="ProcessDoneTasks">
			<dw:html name="ProcessDoneTasksPage"><iframe name="ProcessDoneTasks" src="<%= tab %>forwardTabProcessDoneTasks"></iframe></dw:html>
		</dw:tabPage>
		<dw:tabPage name="ApproveLog" labelValue="ApproveLog">
			<dw:html name="ApproveLogPage"><iframe name="ApproveLog" src="<%= tab %>forwardTabApproveLog"></iframe></dw:html>
		</dw:tabPage>
		<dw:tabPage name="WorkSheet" labelValue="WorkSheet">
			<dw:html name="WorkSheetPage"><iframe name="WorkSheet" src="<%= tab %>forwardTabWorkSheetPublicedContent"></iframe></dw:html>
		</dw:tabPage>
		<dw:tabPage name="WorkPrint" labelValue="WorkPrint">
			<dw:html name="WorkPrintPage"><iframe name="WorkPrint" src="<%= tab %>forwardTabWorkSheetPrintContent"></iframe></dw:html>
		</dw:tabPage>
		<% if ("1".equals(request.getAttribute("haveChild"))) { %>
		<dw:tabPage name="ChildProcess" labelValue="ChildProcess">
			<dw:html name="ChildProcessPage"><iframe name="ChildProcess" src="<%= tab %>forwardSubProcess"></iframe></dw:html>
		</dw:tabPage>
		<% } if (!"0".equals(request.getAttribute("haveWaitingTask"))) { %>
		<dw:tabPage name="WaitingTask" labelValue="WaitingTask">
			<dw:html name="WaitingTaskPage"><iframe name="WaitingTask" src="<%= tab %>forwardWatingTask"></iframe></dw:html>
		</dw:tabPage>
		<% } if ("1".equals(request.getAttribute("isHaveBTFlag"))) { %>
		<dw:tabPage name="BT" labelValue="BT">
			<dw:html name="BTPage"><iframe name="BT" src="<%= tab %>forwardBT"></iframe></dw:html>
		</dw:tabPage>
		<% } %>
		<dw:tabPage name="ViewerDebug" labelValue="ViewerDebug">
			<dw:html name="ViewerDebugPage"><iframe name="ViewerDebug" src="<%= tab %>forwardViewerDebugPage"></iframe></dw:html>
		</dw:tabPage>
	</dw:tab>
</dw:body>
