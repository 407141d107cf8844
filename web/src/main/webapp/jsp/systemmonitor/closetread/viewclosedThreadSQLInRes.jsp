<%@ include file="/jsp/common/head.jspf" %>
<%-- systemmonitor.do?method=viewclosedThreadSQLTarce: the traced SQL of closed thread uuid, from
     queryclosedThreadSQLDetail (tracesqldetail, threadInfo); printSqlByDsToTxt downloads it as sql.txt --%>
<dw:body>
	<dw:form name="threadInfo" dataSource="threadInfo" colCount="3">
		<dw:textInput dataType="string" name="threadAllRunTime" labelValue="线程运行总时间" readonly="true"/>
		<dw:textInput dataType="string" name="beforeSqlRunTime" labelValue="sql执行前时间" readonly="true"/>
		<dw:textInput dataType="string" name="afterSqlRunTime" labelValue="sql执行后时间" readonly="true"/>
		<dw:buttons>
			<dw:button name="queryclosedThreadSQLDetail" value="queryclosedThreadSQLDetail" onclick="getObject('threadInfo').fill('systemmonitor.do?method=queryclosedThreadSQLDetail', {uuid: '${param.uuid}'}); getObject('tracesqldetail').fill('systemmonitor.do?method=queryclosedThreadSQLDetail', {uuid: '${param.uuid}'})"/>
			<dw:button name="printSqlByDsToTxt" value="printSqlByDsToTxt" onclick="sef.go('systemmonitor.do?method=printSqlByDsToTxt', {uuid: '${param.uuid}'})"/>
		</dw:buttons>
	</dw:form>
	<grid:grid name="tracesqldetail" dataSource="tracesqldetail">
		<grid:gridColumns>
			<grid:gridTextInput name="sqlno" head="sqlno" readonly="true"/>
			<grid:gridTextInput name="interval" head="间隔时间(ms)" readonly="true"/>
			<grid:gridTextInput name="sqlbegintime" head="开始时间" readonly="true"/>
			<grid:gridTextInput name="runtime" head="运行时间" readonly="true"/>
			<grid:gridTextInput name="sqlstate" head="运行状态" readonly="true"/>
			<grid:gridTextInput name="sqlnrows" head="行数" readonly="true"/>
			<grid:gridTextInput name="remarks" head="remarks" readonly="true"/>
			<grid:gridTextInput name="allsqlstring" head="allsqlstring" readonly="true"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
