<%@ include file="/jsp/common/head.jspf" %>
<%-- worklist.do?method=fwDispAllWorklistRes: the user's worklist (worklistds; the column tlsj where showtlsj is true)
     under the query condition query_condition; open does the chosen task (getTaskAllInfo, then its workflow panel,
     which claims it), or, on an aggregation (adid), its page (getAdInforByAdid: J01 shows its tasks, J02 deals with them) --%>
<dw:body>
	<grid:grid name="worklistds" dataSource="worklistds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="label" head="label"/>
			<grid:gridTextInput name="title" head="title"/>
			<grid:gridTextInput name="tctime" head="tctime"/>
			<grid:gridTextInput name="tlsj" head="tlsj" hidden="${param.showtlsj != 'true'}"/>
			<grid:gridTextInput name="alarmtype" head="alarmtype"/>
			<grid:gridTextInput name="tid" head="tid"/>
			<grid:gridTextInput name="piid" head="piid"/>
			<grid:gridTextInput name="adid" head="adid" hidden="true"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="worklist">
		<dw:buttons>
			<dw:button name="open" value="open" onclick="var g = getObject('worklistds'), row = g.getRowData(g.getCurrentRow()); if (row.adid) sef.go(sef.json('worklist.do?method=getAdInforByAdid', {adid: row.adid}).adurl); else { var info = sef.json('process.do?method=getTaskAllInfo', {tid: row.tid}); if (String(info.enable) !== 'true') sef.show(info.alert); else sef.go(info.currenturl); }"/>
			<dw:button name="fwWFQueryCondition" value="fwWFQueryCondition" onclick="sef.res('worklist.do?method=fwWFQueryCondition', JSON.parse('${query_condition}'))"/>
		</dw:buttons>
	</dw:form>
</dw:body>
