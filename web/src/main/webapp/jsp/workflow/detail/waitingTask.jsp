<%@ include file="/jsp/common/head.jspf" %>
<%-- processdetail.do?method=forwardWatingTask: the receive tasks and watchdog tasks that instance piid waits on
     (waitingTaskds); handleMainWaitingTask runs them for piid and answers msg_text --%>
<dw:body>
	<grid:grid name="waitingTaskds" dataSource="waitingTaskds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="tasktype" head="tasktype"/>
			<grid:gridTextInput name="eid" head="eid"/>
			<grid:gridTextInput name="tid" head="tid"/>
			<grid:gridTextInput name="taskname" head="taskname"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="waiting">
		<dw:buttons>
			<dw:button name="handleMainWaitingTask" value="handleMainWaitingTask" onclick="sef.show(sef.json('processdetail.do?method=handleMainWaitingTask', {piid: '${piid}'}).msg_text)"/>
		</dw:buttons>
	</dw:form>
</dw:body>
