<%@ include file="/jsp/common/head.jspf" %>
<%-- seftivap.do?method=viewTaskInstance: task tid of instance piid (taskinstance); its variables open
     (getTaskProvessVar), and its task point's extra attributes (getfjsx) --%>
<dw:body>
	<dw:form name="taskinstance" dataSource="taskinstance" colCount="2">
		<dw:textInput name="tdid" dataType="string" labelValue="tdid" readonly="true"/>
		<dw:textInput name="tdlabel" dataType="string" labelValue="tdlabel" readonly="true"/>
		<dw:textInput name="tpid" dataType="string" labelValue="tpid" readonly="true"/>
		<dw:textInput name="tctime" dataType="string" labelValue="tctime" readonly="true"/>
		<dw:textInput name="isrun" dataType="string" labelValue="isrun" readonly="true"/>
		<dw:textInput name="assignee" dataType="string" labelValue="assignee" readonly="true"/>
		<dw:textInput name="taskoperation" dataType="string" labelValue="taskoperation" readonly="true"/>
		<dw:buttons>
			<dw:button name="getTaskProvessVar" value="getTaskProvessVar" onclick="sef.go('seftivap.do?method=getTaskProvessVar', {tiid: '${param.tid}', piid: '${param.piid}'})"/>
			<dw:button name="getfjsx" value="getfjsx" onclick="sef.go('seftivap.do?method=getfjsx', {tpid: '${tpid}'})"/>
		</dw:buttons>
	</dw:form>
</dw:body>
