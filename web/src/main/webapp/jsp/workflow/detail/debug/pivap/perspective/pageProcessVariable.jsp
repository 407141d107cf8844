<%@ include file="/jsp/common/head.jspf" %>
<%-- seftivap.do?method=getProcessVariable: the variables of instance piid in the engine (vds) --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="piid" head="piid"/>
			<grid:gridTextInput name="eid" head="eid"/>
			<grid:gridTextInput name="task_id_" head="task_id_"/>
			<grid:gridTextInput name="varname" head="varname"/>
			<grid:gridTextInput name="vartype" head="vartype"/>
			<grid:gridTextInput name="varvalue" head="varvalue"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
