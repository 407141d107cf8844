<%@ include file="/jsp/common/head.jspf" %>
<%-- systemmonitor.do?method=fwdThreadConfig: what is traced for client clientip, from refreshThreadConfig
     (formconfig trackthread, trackaso), and its switches --%>
<dw:body>
	<dw:form name="formconfig" dataSource="formconfig" colCount="2">
		<dw:textInput dataType="string" name="clientip" labelValue="clientip" value="${param.clientip}"/>
		<dw:blank/>
		<dw:checkbox name="trackthread" labelValue="trackthread"/>
		<dw:checkbox name="trackaso" labelValue="trackaso"/>
		<dw:buttons>
			<dw:button name="refreshThreadConfig" value="refreshThreadConfig" onclick="getObject('formconfig').fill('systemmonitor.do?method=refreshThreadConfig', {clientip: getObject('clientip').getValue()})"/>
			<dw:button name="beginTraceNewThreadSQLByClient" value="beginTraceNewThreadSQLByClient" onclick="sef.show(sef.run('systemmonitor.do?method=beginTraceNewThreadSQLByClient', {clientip: getObject('clientip').getValue(), trackthread: getObject('trackthread').getValue() == '1'}))"/>
			<dw:button name="beginTraceASOInNewThreadByClient" value="beginTraceASOInNewThreadByClient" onclick="sef.show(sef.run('systemmonitor.do?method=beginTraceASOInNewThreadByClient', {clientip: getObject('clientip').getValue(), trackaso: getObject('trackaso').getValue() == '1'}))"/>
			<dw:button name="deleteAllThreadSQlTraceByClient" value="deleteAllThreadSQlTraceByClient" onclick="sef.show(sef.run('systemmonitor.do?method=deleteAllThreadSQlTraceByClient', {clientip: getObject('clientip').getValue()}))"/>
		</dw:buttons>
	</dw:form>
</dw:body>
