<%@ include file="/jsp/common/head.jspf" %>
<%-- certmanage.do?method=openCertIssueInfoPage (and systemmonitor.do?method=openSysInfoPage): the licence
     certificate (CertManageBPO.getCertIssueInfo: DataStore certinfo sqm, sqyxq, redtip; none when the check is off);
     importDigitalCert takes a .dat file as "file" --%>
<dw:body>
	<dw:form name="certinfo" dataSource="certinfo" colCount="1">
		<dw:textInput dataType="string" name="sqm" labelValue="sqm" readonly="true"/>
		<dw:textInput dataType="string" name="sqyxq" labelValue="sqyxq" readonly="true"/>
		<dw:textInput dataType="string" name="redtip" labelValue="redtip" readonly="true"/>
	</dw:form>
	<dw:multiFileUpload name="file" labelValue="importDigitalCert" action="certmanage.do?method=importDigitalCert" fileTypes="*.dat"/>
</dw:body>
