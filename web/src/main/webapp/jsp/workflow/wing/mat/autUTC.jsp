<%@ include file="/jsp/common/head.jspf" %>
<%-- aut.do?method=fwMAUTUTC: the automatic task's state on the phone (tid is the task's parameter) --%>
<m:body>
	<m:form name="aut">
		<m:textInput name="proceduredone" dataType="string" labelValue="proceduredone" value="${proceduredone}" readonly="true"/>
		<m:textInput name="autexetime" dataType="string" labelValue="autexetime" value="${autexetime}" readonly="true"/>
		<m:multiLineText name="reporttext" labelValue="reporttext" value="${reporttext}" readonly="true"/>
		<m:buttons>
			<m:button name="refreshStatus" value="refreshStatus" onclick="sef.show(sef.run('aut.do?method=refreshStatus', {tid: '${param.tid}'}))"/>
			<m:button name="redoAUT" value="redoAUT" onclick="sef.show(sef.run('aut.do?method=redoAUT', {tid: '${param.tid}'}))"/>
			<m:button name="canDoNext" value="canDoNext" onclick="sef.show(sef.run('aut.do?method=canDoNext', {tid: '${param.tid}'}))"/>
		</m:buttons>
	</m:form>
</m:body>
