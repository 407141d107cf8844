<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdvap.do?method=fwPageProVerInfoJsp: definition pdid (topform, refreshed by refrehTopForm) and its versions (vds) --%>
<dw:body>
	<dw:form name="topform" dataSource="topform" colCount="2">
		<dw:textInput name="pdid" dataType="string" labelValue="pdid" readonly="true"/>
		<dw:textInput name="pdlabel" dataType="string" labelValue="pdlabel" readonly="true"/>
		<dw:textInput name="standardflag" dataType="string" labelValue="standardflag" readonly="true"/>
		<dw:textInput name="standard_pdid" dataType="string" labelValue="standard_pdid" readonly="true"/>
		<dw:textInput name="gjsj" dataType="string" labelValue="gjsj" readonly="true"/>
		<dw:textInput name="cqsj" dataType="string" labelValue="cqsj" readonly="true"/>
		<dw:textInput name="wsdataurl" dataType="string" labelValue="wsdataurl" readonly="true"/>
		<dw:textInput name="status" dataType="string" labelValue="status" readonly="true"/>
		<dw:textInput name="bpsuiteProcessFlag" dataType="string" labelValue="bpsuiteProcessFlag" value="${bpsuiteProcessFlag}" readonly="true"/>
		<dw:buttons>
			<dw:button name="refrehTopForm" value="refrehTopForm" onclick="getObject('topform').fill('sefpdvap.do?method=refrehTopForm', {pdid: '${param.pdid}'})"/>
		</dw:buttons>
	</dw:form>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="pdaid" head="pdaid"/>
			<grid:gridTextInput name="version" head="version"/>
			<grid:gridTextInput name="publish_time" head="publish_time"/>
			<grid:gridTextInput name="active" head="active"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
