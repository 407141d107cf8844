<%@ include file="/jsp/common/head.jspf" %>
<%-- businesslist.do?method=fwbusinessListRes and fwbusinessListResFinished: the processes that the user has dealt with
     (pilist); open shows the chosen one (processdetail.do?method=enterViewProcess) --%>
<dw:body>
	<grid:grid name="pilist" dataSource="pilist" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="pdlabel" head="pdlabel"/>
			<grid:gridTextInput name="piid" head="piid"/>
			<grid:gridTextInput name="pistatus" head="pistatus"/>
			<grid:gridTextInput name="alarmtype" head="alarmtype"/>
			<grid:gridTextInput name="pctime" head="pctime"/>
			<grid:gridTextInput name="petime" head="petime"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="business">
		<dw:buttons>
			<dw:button name="enterViewProcess" value="enterViewProcess" onclick="var g = getObject('pilist'); sef.go('processdetail.do?method=enterViewProcess', {piid: g.getRowData(g.getCurrentRow()).piid})"/>
		</dw:buttons>
	</dw:form>
</dw:body>
