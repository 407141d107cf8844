<%@ include file="/jsp/common/head.jspf" %>
<%-- systemmonitor.do?method=viewClosedThreadDetail: the closed threads, from refreshClosedThreadInfo (ti, SQL,
     monitorIp -> vds, formdata), and the traced SQL of the current one --%>
<dw:body>
	<dw:form name="formdata" colCount="3">
		<dw:textInput dataType="string" name="monitorIp" labelValue="monitorIp"/>
		<dw:textInput dataType="string" name="SQL" labelValue="SQL" value="0"/>
		<dw:textInput dataType="string" name="ti" labelValue="ti" value="0"/>
		<dw:buttons>
			<dw:button name="refreshClosedThreadInfo" value="refreshClosedThreadInfo" onclick="getObject('vds').fill('systemmonitor.do?method=refreshClosedThreadInfo', {monitorIp: getObject('monitorIp').getValue(), SQL: getObject('SQL').getValue(), ti: getObject('ti').getValue()})"/>
		</dw:buttons>
	</dw:form>
	<grid:grid name="vds" dataSource="vds">
		<grid:gridColumns>
			<grid:gridTextInput name="uuid" head="uuid" readonly="true"/>
			<grid:gridTextInput name="threadlabel" head="threadlabel" readonly="true"/>
			<grid:gridTextInput name="clientip" head="clientip" readonly="true"/>
			<grid:gridTextInput name="clientname" head="clientname" readonly="true"/>
			<grid:gridTextInput name="starttime" head="starttime" readonly="true"/>
			<grid:gridTextInput name="endtime" head="endtime" readonly="true"/>
			<grid:gridTextInput name="sqlnumber" head="sqlnumber" readonly="true"/>
			<grid:gridTextInput name="threadstate" head="threadstate" readonly="true"/>
			<grid:gridTextInput name="runtime" head="runtime" readonly="true"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="thread" colCount="1">
		<dw:buttons>
			<dw:button name="viewclosedThreadSQLTarce" value="viewclosedThreadSQLTarce" onclick="sef.res('systemmonitor.do?method=viewclosedThreadSQLTarce', {uuid: getObject('vds').getRowData(getObject('vds').getCurrentRow()).uuid})"/>
		</dw:buttons>
	</dw:form>
</dw:body>
