<%@ include file="/jsp/common/head.jspf" %>
<%-- process.do?method=chosePdaVersion: the versions of process pdid (vds); a new process of the chosen version is
     started with the parameters in jpara --%>
<% Object jpara = request.getAttribute("jpara");
   pageContext.setAttribute("jparaJs", org.apache.commons.lang.StringEscapeUtils.escapeJavaScript(jpara == null ? "{}" : jpara.toString())); %>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="pdaid" head="pdaid"/>
			<grid:gridTextInput name="version" head="version"/>
			<grid:gridTextInput name="publish_time" head="publish_time"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="choose">
		<dw:buttons>
			<dw:button name="doNewProcessByPdaid" value="doNewProcessByPdaid" onclick="var g = getObject('vds'), p = JSON.parse('${jparaJs}'); p.pdaid = g.getRowData(g.getCurrentRow()).pdaid; sef.show(sef.run('process.do?method=doNewProcessByPdaid', p))"/>
		</dw:buttons>
	</dw:form>
</dw:body>
