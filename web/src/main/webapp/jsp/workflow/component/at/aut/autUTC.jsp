<%@ include file="/jsp/common/head.jspf" %>
<%-- aut.do?method=fwAUTUTC: the automatic task's state (tid is the task's parameter) --%>
<dw:body>
	<dw:form name="aut">
		<dw:textInput name="proceduredone" dataType="string" labelValue="proceduredone" value="${proceduredone}" readonly="true"/>
		<dw:textInput name="autexetime" dataType="string" labelValue="autexetime" value="${autexetime}" readonly="true"/>
		<dw:multiLineText name="reporttext" labelValue="reporttext" value="${reporttext}" readonly="true"/>
		<dw:buttons>
			<dw:button name="refreshStatus" value="refreshStatus" onclick="sef.show(sef.run('aut.do?method=refreshStatus', {tid: '${param.tid}'}))"/>
			<dw:button name="redoAUT" value="redoAUT" onclick="sef.show(sef.run('aut.do?method=redoAUT', {tid: '${param.tid}'}))"/>
			<dw:button name="canDoNext" value="canDoNext" onclick="sef.show(sef.run('aut.do?method=canDoNext', {tid: '${param.tid}'}))"/>
		</dw:buttons>
	</dw:form>
</dw:body>
