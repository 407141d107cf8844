<%@ include file="/jsp/common/head.jspf" %>
<%-- printconfig.do?method=fwdCommonResPrintConfig: the printer model (dyjxh) of each print type (dylx) on machine
     jqid / biosid, from getPrintConfig (dsprintconfig); savePrintConfig stores the grid's rows (gridPrintConfig) --%>
<dw:body>
	<dw:form name="machine" colCount="2">
		<dw:textInput dataType="string" name="jqid" labelValue="jqid" value="${param.jqid}"/>
		<dw:textInput dataType="string" name="biosid" labelValue="biosid" value="${param.biosid}"/>
		<dw:buttons>
			<dw:button name="getPrintConfig" value="getPrintConfig" onclick="getObject('dsprintconfig').fill('printconfig.do?method=getPrintConfig', {jqid: getObject('jqid').getValue(), biosid: getObject('biosid').getValue()})"/>
			<dw:button name="savePrintConfig" value="savePrintConfig" onclick="sef.show(sef.run('printconfig.do?method=savePrintConfig', {jqid: getObject('jqid').getValue(), biosid: getObject('biosid').getValue(), gridPrintConfig: JSON.stringify(getObject('dsprintconfig').getAllData())}))"/>
		</dw:buttons>
	</dw:form>
	<grid:grid name="dsprintconfig" dataSource="dsprintconfig">
		<grid:gridColumns>
			<grid:gridTextInput name="dylx" head="dylx" readonly="true"/>
			<grid:gridTextInput name="dyjxh" head="dyjxh"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
