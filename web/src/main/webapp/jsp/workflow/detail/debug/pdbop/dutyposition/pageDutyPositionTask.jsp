<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdvap.do?method=fwPagePostTaskJsp: the duty positions of definition pdid (vds); one opens with its roles
     (fwDutyPosLabel) --%>
<dw:body>
<%@ include file="/jsp/workflow/detail/debug/pdbop/dutyposition/dutyPositionGrid.jspf" %>
	<dw:form name="actions">
		<dw:buttons>
			<dw:button name="fwDutyPosLabel" value="fwDutyPosLabel" onclick="sef.go('sefpdvap.do?method=fwDutyPosLabel', {pdid: '${pdid}', dptdid: getObject('vds').getRowData(getObject('vds').getCurrentRow()).dptdid})"/>
		</dw:buttons>
	</dw:form>
</dw:body>
