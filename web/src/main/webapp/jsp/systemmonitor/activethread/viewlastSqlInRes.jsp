<%@ include file="/jsp/common/head.jspf" %>
<%-- systemmonitor.do?method=queryThreadLastSqlDetail and queryLastSqlDetail: the last SQL of thread uuid
     (sqldetail, notExist) and the thread (threadinfo); refreshThreadLastSql answers both again --%>
<dw:body>
	<dw:form name="threadinfo" dataSource="threadinfo" colCount="2">
		<dw:textInput dataType="string" name="uuid" labelValue="uuid" readonly="true"/>
		<dw:textInput dataType="string" name="threadLabel" labelValue="threadLabel" readonly="true"/>
		<dw:textInput dataType="string" name="username" labelValue="username" readonly="true"/>
		<dw:textInput dataType="string" name="userip" labelValue="userip" readonly="true"/>
		<dw:textInput dataType="string" name="startTime" labelValue="startTime" readonly="true"/>
		<dw:textInput dataType="string" name="runtime" labelValue="runtime" readonly="true"/>
		<dw:textInput dataType="string" name="sqlnumber" labelValue="sqlnumber" readonly="true"/>
		<dw:textInput dataType="string" name="notExist" labelValue="notExist" value="${notExist}" readonly="true"/>
	</dw:form>
	<dw:form name="sqldetail" dataSource="sqldetail" colCount="2">
		<dw:textInput dataType="string" name="sqlno" labelValue="sqlno" readonly="true"/>
		<dw:textInput dataType="string" name="sqlstate" labelValue="sqlstate" readonly="true"/>
		<dw:multiLineText name="sqlstring" labelValue="sqlstring" readonly="true" colspan="2"/>
		<dw:textInput dataType="string" name="sqlpara" labelValue="sqlpara" readonly="true"/>
		<dw:textInput dataType="string" name="sqlnrows" labelValue="sqlnrows" readonly="true"/>
		<dw:textInput dataType="string" name="sqlbegintime" labelValue="sqlbegintime" readonly="true"/>
		<dw:textInput dataType="string" name="sqlendtime" labelValue="sqlendtime" readonly="true"/>
		<dw:buttons>
			<dw:button name="refreshThreadLastSql" value="refreshThreadLastSql" onclick="getObject('threadinfo').fill('systemmonitor.do?method=refreshThreadLastSql', {uuid: '${uuid}'}); getObject('sqldetail').fill('systemmonitor.do?method=refreshThreadLastSql', {uuid: '${uuid}'})"/>
			<dw:button name="endThread" value="endThread" onclick="sef.show(sef.run('systemmonitor.do?method=endThread', {uuid: '${uuid}'}))"/>
		</dw:buttons>
	</dw:form>
</dw:body>
