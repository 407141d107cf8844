<%@ include file="/jsp/common/head.jspf" %>
<%-- seftivap.do?method=getTaskCandidate: who may do task tiid (vds) --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="handlerid" head="handlerid"/>
			<grid:gridTextInput name="handlername" head="handlername"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
