<%@ include file="/jsp/common/head.jspf" %>
<%-- btlist.do?method=fwbtListRes: the background tasks (btlist); open shows the chosen one's process
     (processdetail.do?method=enterViewProcess) --%>
<dw:body>
	<grid:grid name="btlist" dataSource="btlist" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="pdlabel" head="pdlabel"/>
			<grid:gridTextInput name="btlabel" head="btlabel"/>
			<grid:gridTextInput name="btflag" head="btflag"/>
			<grid:gridTextInput name="createtime" head="createtime"/>
			<grid:gridTextInput name="executetime" head="executetime"/>
			<grid:gridTextInput name="piid" head="piid"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="bt">
		<dw:buttons>
			<dw:button name="enterViewProcess" value="enterViewProcess" onclick="var g = getObject('btlist'); sef.go('processdetail.do?method=enterViewProcess', {piid: g.getRowData(g.getCurrentRow()).piid})"/>
		</dw:buttons>
	</dw:form>
</dw:body>
