<%@ include file="/jsp/common/head.jspf" %>
<%-- process.do?method=fwSelectPDARES (and fwSelectPDARESForMe): the versions of process pdid (vds), opened as a RES;
     OK hands the chosen pdaid back --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="pdaid" head="pdaid"/>
			<grid:gridTextInput name="publish_time" head="publish_time"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="select">
		<dw:buttons>
			<dw:button name="ok" value="OK" onclick="var g = getObject('vds'); getThisJSPSheet().getRES().closeRES(g.getRowData(g.getCurrentRow()).pdaid)"/>
		</dw:buttons>
	</dw:form>
</dw:body>
