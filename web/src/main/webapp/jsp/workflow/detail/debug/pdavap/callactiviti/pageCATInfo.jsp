<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=fwCatInfo: the call activities of version pdaid (vds) --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="catid" head="catid"/>
			<grid:gridTextInput name="pdid" head="pdid"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
