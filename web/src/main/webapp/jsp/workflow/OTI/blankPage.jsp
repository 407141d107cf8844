<%@ include file="/jsp/common/head.jspf" %>
<%-- An element of the model (info); a flow of ad-hoc workflow piid (fwFlowEdit) may be renamed. --%>
<dw:body>
	<dw:panel name="element">
		<dw:form name="info" dataSource="info" colCount="2">
			<dw:textInput dataType="string" name="elementid" labelValue="elementid" readonly="true"/>
			<dw:textInput dataType="string" name="elementname" labelValue="elementname" readonly="${empty piid}"/>
			<% if (request.getAttribute("piid") != null) { %>
			<dw:buttons>
				<dw:button name="ok" value="确定" onclick="setFlowName()"/>
			</dw:buttons>
			<% } %>
		</dw:form>
	</dw:panel>
</dw:body>
<script>
	function setFlowName() {
		var form = getObject("info");
		sef.run("oti.do?method=setFlowNameToSession", {piid: "${piid}", id: form.getValue("elementid"), newname: form.getValue("elementname")});
		getThisJSPSheet().getRES().closeRES(form.getValue("elementid"));
	}
</script>
