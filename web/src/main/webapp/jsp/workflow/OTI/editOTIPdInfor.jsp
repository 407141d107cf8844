<%@ include file="/jsp/common/head.jspf" %>
<%-- The matter's own information (zdyxxinfo) of ad-hoc workflow piid, saved while doing its task tid. --%>
<dw:body>
	<dw:panel name="zdyxx">
		<dw:form name="zdyxxinfo" dataSource="zdyxxinfo" colCount="2">
			<dw:textInput dataType="string" name="oti_pdlabel" labelValue="事项名称"/>
			<dw:multiLineText name="oti_pdcomments" labelValue="oti_pdcomments"/>
			<dw:buttons>
				<dw:button name="save" value="保存" onclick="saveOTIInfor()"/>
			</dw:buttons>
		</dw:form>
	</dw:panel>
</dw:body>
<script>
	function saveOTIInfor() {
		var form = getObject("zdyxxinfo");
		sef.show(sef.run("oti.do?method=saveOTIInfor", {piid: "${param.piid}", tid: "${param.tid}",
			oti_pdlabel: form.getValue("oti_pdlabel"), oti_pdcomments: form.getValue("oti_pdcomments")}));
	}
</script>
