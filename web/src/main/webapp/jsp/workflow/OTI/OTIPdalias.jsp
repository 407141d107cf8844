<%@ include file="/jsp/common/head.jspf" %>
<%-- A RES: a new name (oti_pdalias) for the ad-hoc workflow oti_pdid, checked, then handed back. --%>
<dw:body>
	<dw:panel name="pdalias">
		<dw:form name="pdalias" colCount="2">
			<dw:textInput dataType="string" name="oti_pdalias" labelValue="事项名称" value="${oti_pdlabel}"/>
			<dw:buttons>
				<dw:button name="ok" value="确定" onclick="checkOTIPdalias()"/>
			</dw:buttons>
		</dw:form>
	</dw:panel>
</dw:body>
<script>
	function checkOTIPdalias() {
		var oti_pdalias = getObject("pdalias").getValue("oti_pdalias");
		var answer = sef.run("oti.do?method=checkOTIPdalias", {oti_pdalias: oti_pdalias});
		if (answer == "true")
			getThisJSPSheet().getRES().closeRES(oti_pdalias);
		else
			sef.show(answer);
	}
</script>
