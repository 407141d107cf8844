<%@ include file="/jsp/common/head.jspf" %>
<%-- systemmonitor.do?method=viewActiveThreadDetail: the active threads (SystemMonitorBPO.getFlag: DataStore form
     zxsbjxc; the list comes from refreshActiveThreadInfo: vds, formdata) and what can be done to the current one --%>
<dw:body>
	<dw:form name="form" dataSource="form" colCount="2">
		<dw:checkbox name="zxsbjxc" labelValue="zxsbjxc"/>
		<dw:textInput dataType="string" name="date" labelValue="date" value="0"/>
		<dw:buttons>
			<dw:button name="refreshActiveThreadInfo" value="refreshActiveThreadInfo" onclick="getObject('vds').fill('systemmonitor.do?method=refreshActiveThreadInfo', {clientip: '${param.clientip}', zxsbjxc: getObject('zxsbjxc').getValue() == '1', date: getObject('date').getValue()})"/>
			<dw:button name="delAllEndThread" value="delAllEndThread" onclick="sef.show(sef.run('systemmonitor.do?method=delAllEndThread'))"/>
		</dw:buttons>
	</dw:form>
	<grid:grid name="vds" dataSource="vds">
		<grid:gridColumns>
			<grid:gridTextInput name="uuid" head="uuid" readonly="true"/>
			<grid:gridTextInput name="threadLabel" head="threadLabel" readonly="true"/>
			<grid:gridTextInput name="username" head="username" readonly="true"/>
			<grid:gridTextInput name="userip" head="userip" readonly="true"/>
			<grid:gridTextInput name="startTime" head="startTime" readonly="true"/>
			<grid:gridTextInput name="runtime" head="runtime" readonly="true"/>
			<grid:gridTextInput name="sqlnumber" head="sqlnumber" readonly="true"/>
			<grid:gridTextInput name="istotracesql" head="istotracesql" readonly="true"/>
			<grid:gridTextInput name="istotraceaso" head="istotraceaso" readonly="true"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="thread" colCount="1">
		<dw:buttons>
			<dw:button name="getDetailInfoByThreadId" value="getDetailInfoByThreadId" onclick="sef.show(sef.run('systemmonitor.do?method=getDetailInfoByThreadId', {uuid: getObject('vds').getRowData(getObject('vds').getCurrentRow()).uuid}))"/>
			<dw:button name="trackSql" value="trackSql" onclick="sef.show(sef.run('systemmonitor.do?method=trackSql', {uuid: getObject('vds').getRowData(getObject('vds').getCurrentRow()).uuid}))"/>
			<dw:button name="endTrackSql" value="endTrackSql" onclick="sef.show(sef.run('systemmonitor.do?method=endTrackSql', {uuid: getObject('vds').getRowData(getObject('vds').getCurrentRow()).uuid}))"/>
			<dw:button name="delCurrentTreadTrace" value="delCurrentTreadTrace" onclick="sef.show(sef.run('systemmonitor.do?method=delCurrentTreadTrace', {uuid: getObject('vds').getRowData(getObject('vds').getCurrentRow()).uuid}))"/>
			<dw:button name="endThread" value="endThread" onclick="sef.show(sef.run('systemmonitor.do?method=endThread', {uuid: getObject('vds').getRowData(getObject('vds').getCurrentRow()).uuid}))"/>
			<dw:button name="viewThreadTarceDetail" value="viewThreadTarceDetail" onclick="sef.res('systemmonitor.do?method=viewThreadTarceDetail', {uuid: getObject('vds').getRowData(getObject('vds').getCurrentRow()).uuid})"/>
			<dw:button name="queryThreadLastSqlDetail" value="queryThreadLastSqlDetail" onclick="sef.res('systemmonitor.do?method=queryThreadLastSqlDetail', {uuid: getObject('vds').getRowData(getObject('vds').getCurrentRow()).uuid})"/>
		</dw:buttons>
	</dw:form>
</dw:body>
