<%@ include file="/jsp/common/head.jspf" %>
<%-- printconfig.do?method=fwdPrintConfigRes: the printer model configured on machine jqid / biosid for template mbmc
     (getPrinterNameByMbmc) or print type dylx (getPrinterNameByDylx), handed back to the opener --%>
<dw:body>
	<dw:form name="printconfig" colCount="2">
		<dw:textInput dataType="string" name="jqid" labelValue="jqid" value="${param.jqid}"/>
		<dw:textInput dataType="string" name="biosid" labelValue="biosid" value="${param.biosid}"/>
		<dw:textInput dataType="string" name="mbmc" labelValue="mbmc" value="${param.mbmc}"/>
		<dw:textInput dataType="string" name="dylx" labelValue="dylx" value="${param.dylx}"/>
		<dw:buttons>
			<dw:button name="getPrinterNameByMbmc" value="getPrinterNameByMbmc" onclick="getThisJSPSheet().getRES().closeRES(sef.run('printconfig.do?method=getPrinterNameByMbmc', {jqid: getObject('jqid').getValue(), biosid: getObject('biosid').getValue(), mbmc: getObject('mbmc').getValue()}))"/>
			<dw:button name="getPrinterNameByDylx" value="getPrinterNameByDylx" onclick="getThisJSPSheet().getRES().closeRES(sef.run('printconfig.do?method=getPrinterNameByDylx', {jqid: getObject('jqid').getValue(), biosid: getObject('biosid').getValue(), dylx: getObject('dylx').getValue()}))"/>
		</dw:buttons>
	</dw:form>
</dw:body>
