<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=fwPagePostTaskJsp: the duty positions of version pdaid (vds); one opens with its roles
     (fwDutyPosLabel) or its diagram (dptDptDiagram), and the version's duty-position diagram (fwViewDPMNPngJsp) --%>
<dw:body>
<%@ include file="/jsp/workflow/detail/debug/pdbop/dutyposition/dutyPositionGrid.jspf" %>
	<dw:form name="actions">
		<dw:buttons>
			<dw:button name="fwDutyPosLabel" value="fwDutyPosLabel" onclick="sef.go('sefpdavap.do?method=fwDutyPosLabel', {pdaid: '${pdaid}', dptdid: getObject('vds').getRowData(getObject('vds').getCurrentRow()).dptdid})"/>
			<dw:button name="dptDptDiagram" value="dptDptDiagram" onclick="sef.go('sefpdavap.do?method=dptDptDiagram', {pdaid: '${pdaid}', dptdid: getObject('vds').getRowData(getObject('vds').getCurrentRow()).dptdid})"/>
			<dw:button name="fwViewDPMNPngJsp" value="fwViewDPMNPngJsp" onclick="sef.go('sefpdavap.do?method=fwViewDPMNPngJsp', {pdaid: '${pdaid}'})"/>
		</dw:buttons>
	</dw:form>
</dw:body>
