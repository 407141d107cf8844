<%@ include file="/jsp/common/head.jspf" %>
<%-- systemmonitor.do?method=fwdSQLinClosedTread: the SQL run in closed threads, from querySQLinClosedTread
     (runtime, clientip1 -> vds); the current row's SQL can be checked and tried --%>
<dw:body>
	<dw:form name="condition" colCount="2">
		<dw:textInput dataType="string" name="runtime" labelValue="runtime" value="0"/>
		<dw:textInput dataType="string" name="clientip1" labelValue="clientip"/>
		<dw:buttons>
			<dw:button name="querySQLinClosedTread" value="querySQLinClosedTread" onclick="getObject('vds').fill('systemmonitor.do?method=querySQLinClosedTread', {runtime: getObject('runtime').getValue(), clientip1: getObject('clientip1').getValue()})"/>
		</dw:buttons>
	</dw:form>
	<grid:grid name="vds" dataSource="vds">
		<grid:gridColumns>
			<grid:gridTextInput name="uuid" head="uuid" readonly="true"/>
			<grid:gridTextInput name="threadlabel" head="threadlabel" readonly="true"/>
			<grid:gridTextInput name="clientip" head="clientip" readonly="true"/>
			<grid:gridTextInput name="starttime" head="starttime" readonly="true"/>
			<grid:gridTextInput name="runtime" head="runtime" readonly="true"/>
			<grid:gridTextInput name="sqlno" head="sqlno" readonly="true"/>
			<grid:gridTextInput name="sqlstate" head="sqlstate" readonly="true"/>
			<grid:gridTextInput name="sqlstring" head="sqlstring" readonly="true"/>
			<grid:gridTextInput name="sqlpara" head="sqlpara" readonly="true"/>
			<grid:gridTextInput name="sqlnrows" head="sqlnrows" readonly="true"/>
			<grid:gridTextInput name="sqlruntime" head="sqlruntime" readonly="true"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="sql" colCount="1">
		<dw:buttons>
			<dw:button name="checkSqlCanExecute" value="checkSqlCanExecute" onclick="sef.show(sef.run('systemmonitor.do?method=checkSqlCanExecute', {trysqlstr: getObject('vds').getRowData(getObject('vds').getCurrentRow()).sqlstring}))"/>
			<dw:button name="tryToExecuteSql" value="tryToExecuteSql" onclick="var row = getObject('vds').getRowData(getObject('vds').getCurrentRow()); sef.res('systemmonitor.do?method=tryToExecuteSql', {trysqlstr: row.sqlstring, rawSqlNRows: row.sqlnrows})"/>
		</dw:buttons>
	</dw:form>
</dw:body>
