<%@ include file="/jsp/common/head.jspf" %>
<%-- yztdlc.do?method=enterActivePIListAboutBOAndPD_jz (and, with a new process of pdaid for the same object, _jg and
     _jgForMe): the running processes pdlabel of the business object and their active tasks (pivds); open does the
     chosen task --%>
<% Object jpara = request.getAttribute("jpara");
   pageContext.setAttribute("jparaJs", org.apache.commons.lang.StringEscapeUtils.escapeJavaScript(jpara == null ? "{}" : jpara.toString())); %>
<dw:body>
	<grid:grid name="pivds" dataSource="pivds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="piid" head="piid"/>
			<grid:gridTextInput name="pctime" head="pctime"/>
			<grid:gridTextInput name="taskstatus" head="taskstatus"/>
			<grid:gridTextInput name="toDoAbstractModel" head="toDoAbstractModel"/>
			<grid:gridTextInput name="tctime" head="tctime"/>
			<grid:gridTextInput name="assigneename" head="assigneename"/>
			<grid:gridTextInput name="handler" head="handler"/>
			<grid:gridTextInput name="canclaim" head="canclaim"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="activePI">
		<dw:textInput name="pdlabel" dataType="string" labelValue="pdlabel" value="${pdlabel}" readonly="true"/>
		<dw:buttons>
			<dw:button name="open" value="open" onclick="var g = getObject('pivds'), info = sef.json('process.do?method=getTaskAllInfo', {tid: g.getRowData(g.getCurrentRow()).tid}); if (String(info.enable) !== 'true') sef.show(info.alert); else sef.go(info.currenturl)"/>
<% if (pageContext.getAttribute("newProcess") != null) { %>
			<dw:button name="${newProcess}" value="${newProcess}" onclick="var p = JSON.parse('${jparaJs}'); p.pdaid = '${pdaid}'; p.pdid = ''; p.biz = '${pbiz}'; sef.show(sef.run('process.do?method=${newProcess}', p))"/>
<% } %>
		</dw:buttons>
	</dw:form>
</dw:body>
