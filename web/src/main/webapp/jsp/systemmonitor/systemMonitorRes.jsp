<%@ include file="/jsp/common/head.jspf" %>
<%-- systemmonitor.do?method=openSystemMonitor: the system monitor's ways in (active threads, closed threads, thread
     monitor config, SQL in closed threads, system info) --%>
<dw:body>
	<dw:form name="systemmonitor" colCount="1">
		<dw:textInput dataType="string" name="clientip" labelValue="clientip"/>
		<dw:buttons>
			<dw:button name="viewActiveThreadDetail" value="viewActiveThreadDetail" onclick="sef.res('systemmonitor.do?method=viewActiveThreadDetail', {clientip: getObject('clientip').getValue()})"/>
			<dw:button name="viewClosedThreadDetail" value="viewClosedThreadDetail" onclick="sef.res('systemmonitor.do?method=viewClosedThreadDetail')"/>
			<dw:button name="fwdThreadConfig" value="fwdThreadConfig" onclick="sef.res('systemmonitor.do?method=fwdThreadConfig', {clientip: getObject('clientip').getValue()})"/>
			<dw:button name="fwdSQLinClosedTread" value="fwdSQLinClosedTread" onclick="sef.go('systemmonitor.do?method=fwdSQLinClosedTread')"/>
			<dw:button name="openSysInfoPage" value="openSysInfoPage" onclick="sef.go('systemmonitor.do?method=openSysInfoPage')"/>
			<dw:button name="deleteAllThreadSQLTrace" value="deleteAllThreadSQLTrace" onclick="sef.show(sef.run('systemmonitor.do?method=deleteAllThreadSQLTrace'))"/>
		</dw:buttons>
	</dw:form>
</dw:body>
