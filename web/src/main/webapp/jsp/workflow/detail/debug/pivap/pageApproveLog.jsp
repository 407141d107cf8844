<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpivap.do?method=getApproveLog: the approval log of instance piid (approvelogvds) --%>
<dw:body>
	<grid:grid name="approvelogvds" dataSource="approvelogvds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="tiid" head="tiid"/>
			<grid:gridTextInput name="tpid" head="tpid"/>
			<grid:gridTextInput name="tdlabel" head="tdlabel"/>
			<grid:gridTextInput name="spjg" head="spjg"/>
			<grid:gridTextInput name="spyj" head="spyj"/>
			<grid:gridTextInput name="spsj" head="spsj"/>
			<grid:gridTextInput name="spr" head="spr"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
