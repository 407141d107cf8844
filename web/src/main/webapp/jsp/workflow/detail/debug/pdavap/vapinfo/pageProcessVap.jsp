<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=fwPageProcessVapJsp: the VAPs of version pdaid (vapGrid; their count, getVapRow); one opens
     (fillVapInfoPanelData) --%>
<dw:body>
	<grid:grid name="vapGrid" dataSource="vapGrid" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="vapsn" head="vapsn"/>
			<grid:gridTextInput name="vapid" head="vapid"/>
			<grid:gridTextInput name="vaplabel" head="vaplabel"/>
			<grid:gridTextInput name="vapwintitle" head="vapwintitle"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="actions">
		<dw:buttons>
			<dw:button name="fillVapInfoPanelData" value="fillVapInfoPanelData" onclick="sef.go('sefpdavap.do?method=fillVapInfoPanelData', {pdaid: '${pdaid}', vapsn: getObject('vapGrid').getRowData(getObject('vapGrid').getCurrentRow()).vapsn})"/>
			<dw:button name="getVapRow" value="getVapRow" onclick="sef.show('rowNum: ' + sef.json('sefpdavap.do?method=getVapRow', {pdaid: '${pdaid}'}).rowNum)"/>
		</dw:buttons>
	</dw:form>
</dw:body>
