<%@ include file="/jsp/common/head.jspf" %>
<%@ page import="com.solvovex.apps.process.bean.ProcessButton, org.json.JSONArray" %>
<%-- worklist.do?method=fwWorklistForAggDeal: the user's tasks of aggregation _config_adid (worklistds), its page (adcurl)
     and its buttons; a button that submits (tosubmit 1) completes the chosen tasks on its flow path (completeAggTask) --%>
<dw:body>
	<grid:grid name="worklistds" dataSource="worklistds" readonly="true" selectionMode="multi">
		<grid:gridColumns>
			<grid:gridTextInput name="label" head="label"/>
			<grid:gridTextInput name="title" head="title"/>
			<grid:gridTextInput name="tctime" head="tctime"/>
			<grid:gridTextInput name="tid" head="tid"/>
			<grid:gridTextInput name="piid" head="piid"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="agg">
		<dw:buttons>
<%	for (String list : new String[] { "btnsArr", "btnsPicArr" }) {
		JSONArray buttons = (JSONArray) request.getAttribute(list);
		for (int i = 0; buttons != null && i < buttons.length(); i++) {
			ProcessButton button = (ProcessButton) buttons.get(i);
			if (!"1".equals(button.getToSubmit()))
				continue;
			pageContext.setAttribute("button", button); %>
			<dw:button name="${button.name}" value="${button.label}" onclick="var tids = getObject('worklistds').getSelectedRowData().map(function (row) { return row.tid; }); sef.show(sef.run('worklist.do?method=completeAggTask', {tidlist: tids.join(','), flowpath: '${button.name}'}))"/>
<%		}
	} %>
		</dw:buttons>
	</dw:form>
<% if (request.getAttribute("adcurl") != null) { %>
	<dw:tab name="aggTab">
		<dw:tabPage name="adc" labelValue="adcurl" onclick="this.open('${adcurl}')"/>
	</dw:tab>
<% } %>
</dw:body>
