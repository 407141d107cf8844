<%@ include file="/jsp/common/head.jspf" %>
<%-- sefpdavap.do?method=fwPagedutyPositioJsp: the task points of version pdaid (vds) --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="tpid" head="tpid"/>
			<grid:gridTextInput name="tdlabel" head="tdlabel"/>
			<grid:gridTextInput name="task_type" head="task_type"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
