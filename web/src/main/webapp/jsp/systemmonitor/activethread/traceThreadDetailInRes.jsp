<%@ include file="/jsp/common/head.jspf" %>
<%-- systemmonitor.do?method=viewThreadTarceDetail (and viewThreadSQLTarce): the traced SQL of thread uuid, from
     queryTraceSqlDetail (tracesqldetail, formdata refreshTime) --%>
<dw:body>
	<dw:form name="formdata" colCount="1">
		<dw:textInput dataType="string" name="uuid" labelValue="uuid" value="${param.uuid}" readonly="true"/>
		<dw:buttons>
			<dw:button name="queryTraceSqlDetail" value="queryTraceSqlDetail" onclick="getObject('tracesqldetail').fill('systemmonitor.do?method=queryTraceSqlDetail', {uuid: '${param.uuid}'})"/>
			<dw:button name="delCurrentTreadTrace" value="delCurrentTreadTrace" onclick="sef.show(sef.run('systemmonitor.do?method=delCurrentTreadTrace', {uuid: '${param.uuid}'}))"/>
		</dw:buttons>
	</dw:form>
	<grid:grid name="tracesqldetail" dataSource="tracesqldetail">
		<grid:gridColumns>
			<grid:gridTextInput name="sqlno" head="sqlno" readonly="true"/>
			<grid:gridTextInput name="sqlstate" head="sqlstate" readonly="true"/>
			<grid:gridTextInput name="sqlstring" head="sqlstring" readonly="true"/>
			<grid:gridTextInput name="sqlpara" head="sqlpara" readonly="true"/>
			<grid:gridTextInput name="sqlbegintime" head="sqlbegintime" readonly="true"/>
			<grid:gridTextInput name="sqlendtime" head="sqlendtime" readonly="true"/>
			<grid:gridTextInput name="sqlnrows" head="sqlnrows" readonly="true"/>
			<grid:gridTextInput name="runtime" head="runtime" readonly="true"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
