<%@ include file="/jsp/common/head.jspf" %>
<%-- processdetail.do?method=forwardViewerDebugPage: instance piid of version pdaid with its diagram; its instance,
     version and definition open as trees (getStartEventInfo's menu, fwdProcessInforTree), and a task of the diagram
     (its element id or tpid, getTpidByElementId) shows how it was done (getTaskTranscationInfo) --%>
<dw:body>
	<dw:form name="pidebug" colCount="2">
		<dw:textInput name="piid" dataType="string" labelValue="piid" value="${piid}" readonly="true"/>
		<dw:textInput name="pdaid" dataType="string" labelValue="pdaid" value="${pdaid}" readonly="true"/>
		<dw:textInput name="pdlabel" dataType="string" labelValue="pdlabel" value="${pdlabel}" readonly="true"/>
		<dw:textInput name="pdid_in_act" dataType="string" labelValue="pdid_in_act" value="${pdid_in_act}" readonly="true"/>
		<dw:textInput name="current_selected_ut_id" dataType="string" labelValue="current_selected_ut_id"/>
		<dw:buttons>
			<dw:button name="pi" value="流程实例" onclick="sef.go('viewerdebug.do?method=fwdProcessInforTree', {piid: '${piid}', menu_type: 'pi'})"/>
			<dw:button name="pda" value="流程版本定义" onclick="sef.go('viewerdebug.do?method=fwdProcessInforTree', {piid: '${piid}', menu_type: 'pda'})"/>
			<dw:button name="pd" value="流程定义" onclick="sef.go('viewerdebug.do?method=fwdProcessInforTree', {piid: '${piid}', menu_type: 'pd'})"/>
			<dw:button name="rwblxx" value="任务办理信息" onclick="var tpid = sef.run('viewerdebug.do?method=getTpidByElementId', {pdaid: '${pdaid}', current_selected_ut_id: getObject('current_selected_ut_id').getValue()}); sef.go('viewerdebug.do?method=getTaskTranscationInfo', {piid: '${piid}', tpid: tpid})"/>
		</dw:buttons>
	</dw:form>
	<dw:html name="diagram"><img src="<%= request.getContextPath() %>/processdetail.do?method=viewProcessDiagram&piid=${piid}&__usersession_uuid=<%= __usersession_uuid %>"/></dw:html>
</dw:body>
