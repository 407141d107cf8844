<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=fwPagePdaInfoJsp: version pdaid of definition pdid (vds) --%>
<dw:body>
	<dw:form name="vds" dataSource="vds" colCount="2">
		<dw:textInput name="pdaid" dataType="string" labelValue="pdaid" readonly="true"/>
		<dw:textInput name="pdid" dataType="string" labelValue="pdid" readonly="true"/>
		<dw:textInput name="pdlabel" dataType="string" labelValue="pdlabel" readonly="true"/>
		<dw:textInput name="version" dataType="string" labelValue="version" readonly="true"/>
		<dw:textInput name="versiontype" dataType="string" labelValue="versiontype" readonly="true"/>
		<dw:textInput name="deployedflag" dataType="string" labelValue="deployedflag" readonly="true"/>
		<dw:textInput name="deployed_bpmn_activiti_ver" dataType="string" labelValue="deployed_bpmn_activiti_ver" readonly="true"/>
		<dw:textInput name="firstdptdid" dataType="string" labelValue="firstdptdid" readonly="true"/>
		<dw:textInput name="wsdid" dataType="string" labelValue="wsdid" readonly="true"/>
		<dw:textInput name="wsdlabel" dataType="string" labelValue="wsdlabel" readonly="true"/>
		<dw:textInput name="wso_fullname" dataType="string" labelValue="wso_fullname" readonly="true"/>
		<dw:textInput name="wso_appid" dataType="string" labelValue="wso_appid" readonly="true"/>
		<dw:textInput name="usewso" dataType="string" labelValue="usewso" readonly="true"/>
		<dw:textInput name="yztdlc" dataType="string" labelValue="yztdlc" readonly="true"/>
		<dw:textInput name="allowbiz" dataType="string" labelValue="allowbiz" readonly="true"/>
		<dw:textInput name="poid" dataType="string" labelValue="poid" readonly="true"/>
		<dw:textInput name="potypeid" dataType="string" labelValue="potypeid" readonly="true"/>
	</dw:form>
</dw:body>
