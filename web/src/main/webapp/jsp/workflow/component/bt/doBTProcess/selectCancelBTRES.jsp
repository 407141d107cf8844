<%@ include file="/jsp/common/head.jspf" %>
<%-- dobt.do?method=fwSelectCancelBTRES: the later background tasks of the object of execution eid (btlist), opened as
     a RES; cancelSelectedBT cancels the chosen ones --%>
<dw:body>
	<grid:grid name="btlist" dataSource="btlist" readonly="true" selectionMode="multi">
		<grid:gridColumns>
			<grid:gridTextInput name="btid" head="btid"/>
			<grid:gridTextInput name="btlabel" head="btlabel"/>
			<grid:gridTextInput name="poid" head="poid"/>
			<grid:gridTextInput name="piid" head="piid"/>
			<grid:gridTextInput name="createtime" head="createtime"/>
			<grid:gridTextInput name="btflagtext" head="btflagtext"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="cancel">
		<dw:buttons>
			<dw:button name="cancelSelectedBT" value="cancelSelectedBT" onclick="sef.run('dobt.do?method=cancelSelectedBT', {eid: '${eid}', btgrid: JSON.stringify(getObject('btlist').getSelectedRowData())}); getThisJSPSheet().getRES().closeRES()"/>
		</dw:buttons>
	</dw:form>
</dw:body>
