<%@ include file="/jsp/common/head.jspf" %>
<%-- seftdvap.do?method=getTaskBelongDp: the duty position of task point tpid (vds) --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="dptdid" head="dptdid"/>
			<grid:gridTextInput name="dptdlabel" head="dptdlabel"/>
			<grid:gridTextInput name="zcyqclr" head="zcyqclr"/>
			<grid:gridTextInput name="autodpclaim" head="autodpclaim"/>
			<grid:gridTextInput name="exclusivedp" head="exclusivedp"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
