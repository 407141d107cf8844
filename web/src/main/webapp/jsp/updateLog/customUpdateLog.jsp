<%@ include file="/jsp/common/head.jspf" %>
<%-- updatelog.do?method=queryCustomUpdateLog: the sub-systems whose update logs the user subscribes to
     (customedlogds) and can subscribe to (cancustomedlogds), each appid, appname, parent; customLog and
     cancelCustomLog take the current row. The logs themselves: showUpdateLog (the unread ones, updatelogbrief) and
     queryUpdatedLog (startTime, endTime -> queryResult); a row opens showDetailUpdateLog. --%>
<dw:body>
	<grid:grid name="customedlogds" dataSource="customedlogds">
		<grid:gridTitle value="customedlogds"/>
		<grid:gridColumns>
			<grid:gridTextInput name="appid" head="appid" readonly="true"/>
			<grid:gridTextInput name="appname" head="appname" readonly="true"/>
			<grid:gridTextInput name="parent" head="parent" readonly="true"/>
		</grid:gridColumns>
	</grid:grid>
	<grid:grid name="cancustomedlogds" dataSource="cancustomedlogds">
		<grid:gridTitle value="cancustomedlogds"/>
		<grid:gridColumns>
			<grid:gridTextInput name="appid" head="appid" readonly="true"/>
			<grid:gridTextInput name="appname" head="appname" readonly="true"/>
			<grid:gridTextInput name="parent" head="parent" readonly="true"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="custom" colCount="1">
		<dw:buttons>
			<dw:button name="customLog" value="customLog" onclick="sef.run('updatelog.do?method=customLog', {logCanSubscribed: JSON.stringify([getObject('cancustomedlogds').getRowData(getObject('cancustomedlogds').getCurrentRow())])}); sef.go('updatelog.do?method=queryCustomUpdateLog')"/>
			<dw:button name="cancelCustomLog" value="cancelCustomLog" onclick="sef.run('updatelog.do?method=cancelCustomLog', {logSubscribed: JSON.stringify([getObject('customedlogds').getRowData(getObject('customedlogds').getCurrentRow())])}); sef.go('updatelog.do?method=queryCustomUpdateLog')"/>
			<dw:button name="cancelCustomUpdateLog" value="cancelCustomUpdateLog" onclick="sef.run('updatelog.do?method=cancelCustomUpdateLog'); sef.go('updatelog.do?method=queryCustomUpdateLog')"/>
		</dw:buttons>
	</dw:form>
	<grid:grid name="updatelogbrief" dataSource="updatelogbrief">
		<grid:gridTitle value="updatelogbrief"/>
		<grid:gridColumns>
			<grid:gridTextInput name="logid" head="logid" readonly="true"/>
			<grid:gridTextInput name="version" head="version" readonly="true"/>
			<grid:gridTextInput name="createtime" head="createtime" readonly="true"/>
			<grid:gridTextInput name="subappid" head="subappid" readonly="true"/>
			<grid:gridTextInput name="appname" head="appname" readonly="true"/>
			<grid:gridTextInput name="logcount" head="logcount" readonly="true"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="unread" colCount="1">
		<dw:buttons>
			<dw:button name="isShowUpdataLog" value="isShowUpdataLog" onclick="sef.show(sef.run('updatelog.do?method=isShowUpdataLog'))"/>
			<dw:button name="showUpdateLog" value="showUpdateLog" onclick="getObject('updatelogbrief').fill('updatelog.do?method=showUpdateLog')"/>
			<dw:button name="showDetailUpdateLog" value="showDetailUpdateLog" onclick="var row = getObject('updatelogbrief').getRowData(getObject('updatelogbrief').getCurrentRow()); sef.res('updatelog.do?method=showDetailUpdateLog', {logid: row.logid, subappid: row.subappid})"/>
			<dw:button name="cancelSelectedCustomLog" value="cancelSelectedCustomLog" onclick="sef.run('updatelog.do?method=cancelSelectedCustomLog', {updatelogbrief: JSON.stringify([getObject('updatelogbrief').getRowData(getObject('updatelogbrief').getCurrentRow())])}); sef.go('updatelog.do?method=queryCustomUpdateLog')"/>
			<dw:button name="cancelLogAndRead" value="cancelLogAndRead" onclick="sef.show(sef.run('updatelog.do?method=cancelLogAndRead'))"/>
		</dw:buttons>
	</dw:form>
	<dw:form name="updated" colCount="2">
		<dw:textInput dataType="date" name="startTime" labelValue="startTime"/>
		<dw:textInput dataType="date" name="endTime" labelValue="endTime"/>
		<dw:buttons>
			<dw:button name="queryUpdatedLog" value="queryUpdatedLog" onclick="getObject('queryResult').fill('updatelog.do?method=queryUpdatedLog', {startTime: getObject('startTime').getValue(), endTime: getObject('endTime').getValue()})"/>
			<dw:button name="showDetailQueryResult" value="showDetailUpdateLog" onclick="var row = getObject('queryResult').getRowData(getObject('queryResult').getCurrentRow()); sef.res('updatelog.do?method=showDetailUpdateLog', {logid: row.logid, subappid: row.subappid})"/>
		</dw:buttons>
	</dw:form>
	<grid:grid name="queryResult" dataSource="queryResult">
		<grid:gridColumns>
			<grid:gridTextInput name="logid" head="logid" readonly="true"/>
			<grid:gridTextInput name="version" head="version" readonly="true"/>
			<grid:gridTextInput name="createtime" head="createtime" readonly="true"/>
			<grid:gridTextInput name="subappid" head="subappid" readonly="true"/>
			<grid:gridTextInput name="appname" head="appname" readonly="true"/>
			<grid:gridTextInput name="logcount" head="logcount" readonly="true"/>
			<grid:gridTextInput name="readstatus" head="readstatus" readonly="true"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:multiFileUpload name="importLogFile" labelValue="importUpdateLog" action="updatelog.do?method=importUpdateLog"/>
</dw:body>
