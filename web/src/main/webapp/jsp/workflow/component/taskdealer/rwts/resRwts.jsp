<%@ include file="/jsp/common/head.jspf" %>
<%-- rwts.do?method=enterRESSelectRwtsr: the candidates of task tid (todoAbstractModel) to push it to (ryds), opened as
     a RES; queryRwtsr looks them up by ryid, rwts pushes the task to the chosen one --%>
<dw:body>
	<dw:form name="rwts">
		<dw:textInput name="todoAbstractModel" dataType="string" labelValue="todoAbstractModel" value="${todoAbstractModel}" readonly="true"/>
		<dw:textInput name="ryid" dataType="string" labelValue="ryid"/>
		<dw:buttons>
			<dw:button name="queryRwtsr" value="queryRwtsr" onclick="getObject('ryds').fill('rwts.do?method=queryRwtsr', {tid: '${tid}', ryid: getObject('rwts').getValue('ryid')})"/>
			<dw:button name="rwts" value="rwts" onclick="var g = getObject('ryds'); sef.run('rwts.do?method=rwts', {tid: '${tid}', ryid: g.getRowData(g.getCurrentRow()).ryid}); getThisJSPSheet().getRES().closeRES()"/>
		</dw:buttons>
	</dw:form>
	<grid:grid name="ryds" dataSource="ryds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="ryid" head="ryid"/>
			<grid:gridTextInput name="ryname" head="ryname"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
