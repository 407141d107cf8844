<%@ include file="/jsp/common/head.jspf" %>
<%-- worklistabouteid.do?method=fwBeaconMultiWorklist and flowtoken.do?method=fwBeaconMultiWorklist (and, as a RES that
     hands the chosen tid back, worklistabouteid.do?method=fwRESMultiWorklist through resSelectWorklist.jsp): the user's
     tasks in process piid (worklistds); open does the chosen one --%>
<dw:body>
	<grid:grid name="worklistds" dataSource="worklistds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="todoabstractmodel" head="todoabstractmodel"/>
			<grid:gridTextInput name="tid" head="tid"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="select">
		<dw:buttons>
<% if (pageContext.getAttribute("res") != null) { %>
			<dw:button name="ok" value="OK" onclick="var g = getObject('worklistds'); getThisJSPSheet().getRES().closeRES(g.getRowData(g.getCurrentRow()).tid)"/>
<% } else { %>
			<dw:button name="open" value="open" onclick="var g = getObject('worklistds'), info = sef.json('process.do?method=getTaskAllInfo', {tid: g.getRowData(g.getCurrentRow()).tid}); if (String(info.enable) !== 'true') sef.show(info.alert); else sef.go(info.currenturl)"/>
<% } %>
		</dw:buttons>
	</dw:form>
</dw:body>
