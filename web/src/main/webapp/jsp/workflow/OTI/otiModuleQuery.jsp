<%@ include file="/jsp/common/head.jspf" %>
<%-- The template (module_pdid) chosen for ad-hoc workflow piid, and its diagram. --%>
<dw:body>
	<dw:panel name="module">
		<dw:form name="module" colCount="2">
			<dw:textInput dataType="string" name="module_pdid" labelValue="module_pdid" value="${module_pdid}" readonly="true"/>
			<dw:textInput dataType="string" name="module_pdlabel" labelValue="module_pdlabel" value="${module_pdlabel}" readonly="true"/>
			<dw:buttons>
				<dw:button name="choose" value="选择" onclick="chooseModule()"/>
			</dw:buttons>
		</dw:form>
		<dw:html name="diagram"><img id="diagram"></dw:html>
	</dw:panel>
</dw:body>
<script>
	function showDiagram(pdid) {
		document.getElementById("diagram").src = pdid ? sef.url("oti.do?method=viewProcessDiagram", {pdid: pdid}) : "";
	}
	function chooseModule() {
		sef.res("oti.do?method=openModuleOTI", {module_pdlabel: ""}, function (module) {
			if (!module) return;
			sef.run("oti.do?method=saveModulePdid", {piid: "${piid}", module_pdid: module.module_pdid});
			sef.go("oti.do?method=fwdXzmbsx", {piid: "${piid}"});
		});
	}
	showDiagram("${module_pdid}");
</script>
