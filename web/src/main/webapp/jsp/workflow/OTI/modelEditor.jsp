<%@ include file="/jsp/common/head.jspf" %>
<%-- The process model of ad-hoc workflow piid, kept in the session while it is edited: its BPMN text, its elements as
     rows (each opens its own editor), and the diagram of its deployed definition. --%>
<dw:body>
	<dw:panel name="model">
		<dw:form name="bpmn" colCount="2">
			<dw:multiLineText name="bpmn_xml" labelValue="bpmn_xml" rowspan="10"/>
			<dw:buttons>
				<dw:button name="toSession" value="确定" onclick="saveBPMNToSession()"/>
				<dw:button name="check" value="检查" onclick="checkOTI()"/>
				<dw:button name="save" value="保存" onclick="saveEditBPMN()"/>
			</dw:buttons>
		</dw:form>
		<dw:html name="elements"><table id="elements"></table></dw:html>
		<dw:html name="diagram"><img id="diagram"></dw:html>
	</dw:panel>
</dw:body>
<script>
	var piid = "${piid}";
	function currentXml() {
		return sef.json("oti.do?method=getCurrentBPMNStrBySession", {piid: piid}).current_xml;
	}
	function showModel(xml) {
		getObject("bpmn").setValue("bpmn_xml", xml);
		var process = new DOMParser().parseFromString(xml, "text/xml").getElementsByTagName("process")[0];
		document.getElementById("diagram").src = sef.url("oti.do?method=viewProcessDiagram", {pdid: process.getAttribute("id")});
		var table = document.getElementById("elements");
		table.innerHTML = "";
		for (var e = process.firstElementChild; e; e = e.nextElementSibling) {
			var row = table.insertRow(-1);
			row.insertCell(-1).textContent = e.localName;
			row.insertCell(-1).textContent = e.getAttribute("id");
			row.insertCell(-1).textContent = e.getAttribute("name") || "";
			var button = document.createElement("button");
			button.textContent = e.getAttribute("id");
			button.onclick = editElement.bind(null, e.localName, e.getAttribute("id"), e.getAttribute("name") || "");
			row.insertCell(-1).appendChild(button);
		}
	}
	function editElement(type, elementid, elementname) {
		var para = {piid: piid, elementid: elementid, elementname: elementname, current_xml: currentXml()};
		var action = type == "userTask" ? "fwTPEdit" : type == "sequenceFlow" ? "fwFlowEdit" : type == "startEvent" ? "fwStartEvent" : "fwEvent";
		sef.res("oti.do?method=" + action, para, function () { showModel(currentXml()); });
	}
	function saveBPMNToSession() {
		sef.run("oti.do?method=saveBPMNToSession", {piid: piid, bpmn_xml: getObject("bpmn").getValue("bpmn_xml")});
		showModel(currentXml());
	}
	/* a value of an answer that the controller writes as XML (ActionUtil.writeDataObjectToResponse) */
	function answerValue(answer, name) {
		return new DOMParser().parseFromString(answer, "text/xml").querySelector("[" + name + "]").getAttribute(name);
	}
	function checkOTI() {
		var separate = sef.run("oti.do?method=checkSeparateElement", {piid: piid});
		if (answerValue(separate, "msg") == "false" && confirm(answerValue(separate, "infor")))
			sef.run("oti.do?method=deleteSeparateElement", {piid: piid});
		var check = sef.run("oti.do?method=checkOTIConfig", {piid: piid});
		showModel(currentXml());
		sef.show(answerValue(check, "msg"));
	}
	function saveEditBPMN() {
		sef.show(sef.run("oti.do?method=saveEditBPMN", {piid: piid}));
	}
	var xml = currentXml();
	if (!xml) {
		xml = sef.json("oti.do?method=getBPMNStrByPiid", {piid: piid}).bpmn_str;
		sef.run("oti.do?method=saveBPMNToSession", {piid: piid, bpmn_xml: xml});
	}
	showModel(xml);
</script>
