<%@ include file="/jsp/common/head.jspf" %>
<%-- seftdvap.do?method=getTaskFjsx: the extra attributes of task point tpid (fjsx) --%>
<dw:body>
	<grid:grid name="fjsx" dataSource="fjsx" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="fjsx" head="fjsx"/>
			<grid:gridTextInput name="fjsxz" head="fjsxz"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
