<%@ include file="/jsp/common/head.jspf" %>
<%-- A RES: the ad-hoc workflows the user watches, to take one as the template (moduleoti); the chosen row goes back. --%>
<dw:body>
	<dw:panel name="module">
		<dw:form name="query" colCount="4">
			<dw:textInput dataType="string" name="module_pdlabel" labelValue="module_pdlabel" value="${module_pdlabel}"/>
			<dw:textInput dataType="string" name="oti_pdcomments" labelValue="oti_pdcomments" value="${oti_pdcomments}"/>
			<dw:buttons>
				<dw:button name="query" value="查询" onclick="queryModuleOTI()"/>
				<dw:button name="ok" value="确定" onclick="chooseModule()"/>
			</dw:buttons>
		</dw:form>
		<grid:grid name="moduleoti" dataSource="moduleoti" readonly="true">
			<grid:gridColumns>
				<grid:gridTextInput name="module_pdid" head="module_pdid"/>
				<grid:gridTextInput name="module_pdlabel" head="module_pdlabel"/>
				<grid:gridTextInput name="oti_pdcomments" head="oti_pdcomments"/>
				<grid:gridTextInput name="oti_pd_createuser" head="oti_pd_createuser"/>
				<grid:gridTextInput name="oti_pi_create_sj" head="oti_pi_create_sj"/>
			</grid:gridColumns>
		</grid:grid>
	</dw:panel>
</dw:body>
<script>
	function queryModuleOTI() {
		var form = getObject("query");
		getObject("moduleoti").fill("oti.do?method=queryModuleOTI",
			{module_pdlabel: form.getValue("module_pdlabel"), oti_pdcomments: form.getValue("oti_pdcomments")});
	}
	function chooseModule() {
		var grid = getObject("moduleoti");
		getThisJSPSheet().getRES().closeRES(grid.getRowData(grid.getCurrentRow()));
	}
</script>
