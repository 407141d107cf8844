<%@ include file="/jsp/common/head.jspf" %>
<%-- analysiscatfruit.do?method=fwMAnalysisCATFruitUTC: the call activity's fruit analysis on the phone (tid is the task's parameter) --%>
<m:body>
	<m:form name="fruit">
		<m:textInput name="workflag" dataType="string" labelValue="workflag" value="${workflag}" readonly="true"/>
		<m:textInput name="exetime" dataType="string" labelValue="exetime" value="${exetime}" readonly="true"/>
		<m:multiLineText name="reporttext" labelValue="reporttext" value="${reporttext}" readonly="true"/>
		<m:buttons>
			<m:button name="refreshStatus" value="refreshStatus" onclick="sef.show(sef.run('analysiscatfruit.do?method=refreshStatus', {tid: '${param.tid}'}))"/>
			<m:button name="reAnalysisCATFruit" value="reAnalysisCATFruit" onclick="sef.show(sef.run('analysiscatfruit.do?method=reAnalysisCATFruit', {tid: '${param.tid}'}))"/>
			<m:button name="canDoNext" value="canDoNext" onclick="sef.show(sef.run('analysiscatfruit.do?method=canDoNext', {tid: '${param.tid}'}))"/>
		</m:buttons>
	</m:form>
</m:body>
