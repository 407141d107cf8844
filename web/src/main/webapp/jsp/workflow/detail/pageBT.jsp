<%@ include file="/jsp/common/head.jspf" %>
<%-- processdetail.do?method=forwardBT: the background tasks of instance piid (btds, the current one btid); handleBT
     runs btid --%>
<dw:body>
	<grid:grid name="btds" dataSource="btds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="btid" head="btid"/>
			<grid:gridTextInput name="btlabel" head="btlabel"/>
			<grid:gridTextInput name="btflag" head="btflag"/>
			<grid:gridTextInput name="poid" head="poid"/>
			<grid:gridTextInput name="createtime" head="createtime"/>
			<grid:gridTextInput name="iscurrent" head="iscurrent"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="bt">
		<dw:buttons>
			<dw:button name="handleBT" value="handleBT" onclick="sef.show(sef.run('processdetail.do?method=handleBT', {btid: '${btid}'}))"/>
		</dw:buttons>
	</dw:form>
</dw:body>
