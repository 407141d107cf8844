<%@ include file="/jsp/common/head.jspf" %>
<%-- The user's ad-hoc workflows still being laid out (planingoti); as a RES (createNewOTI) the chosen one goes back. --%>
<dw:body>
	<dw:panel name="planing">
		<grid:grid name="planingoti" dataSource="planingoti" readonly="true">
			<grid:gridColumns>
				<grid:gridTextInput name="oti_pdid" head="oti_pdid"/>
				<grid:gridTextInput name="oti_pdlabel" head="事项名称"/>
				<grid:gridTextInput name="oti_pd_create_sj" head="oti_pd_create_sj"/>
				<grid:gridTextInput name="piid" head="piid"/>
			</grid:gridColumns>
		</grid:grid>
		<dw:form name="buttons">
			<dw:buttons>
				<dw:button name="delete" value="删除" onclick="deleteOTIinfor()"/>
				<% if (request.getAttribute("createNewOTI") != null) { %>
				<dw:button name="ok" value="确定" onclick="getThisJSPSheet().getRES().closeRES(currentPiid())"/>
				<% } %>
			</dw:buttons>
		</dw:form>
	</dw:panel>
</dw:body>
<script>
	function currentPiid() {
		var grid = getObject("planingoti");
		return grid.getRowData(grid.getCurrentRow()).piid;
	}
	function deleteOTIinfor() {
		sef.run("oti.do?method=deleteOTIinfor", {piid: currentPiid()});
		sef.go("oti.do?method=${createNewOTI == null ? 'getPlaningOTI' : 'openCreateNewOTIRes'}");
	}
</script>
