<%@ include file="/jsp/common/head.jspf" %>
<%-- sgrid.do?method=fwdGridPrinter: the print of grid gridSessionID (its columnInfos, gridTitle); initGridPrinter
     makes it (htmlStr) and sprinter.do?method=fillPrinterData answers it for the browser ({html, mbmc, lodop}) --%>
<dw:body>
	<dw:form name="gridPrinter" colCount="1">
		<dw:textInput dataType="string" name="gridTitle" labelValue="gridTitle" value="${gridTitle}" readonly="true"/>
		<dw:multiLineText name="columnInfos" labelValue="columnInfos" value="${columnInfos}" hidden="true" colspan="2"/>
		<dw:buttons>
			<dw:button name="initGridPrinter" value="initGridPrinter" onclick="getObject('htmlStr').getElement().innerHTML = sef.json('sprinter.do?method=fillPrinterData', {tagdsname: 'htmlStr', tagsessionid: sef.run('sgrid.do?method=initGridPrinter', {gridSessionid: '${gridSessionID}', columnInfos: getObject('columnInfos').getValue(), gridTitle: getObject('gridTitle').getValue()}).trim()}).html"/>
		</dw:buttons>
	</dw:form>
	<dw:html name="htmlStr"/>
</dw:body>
