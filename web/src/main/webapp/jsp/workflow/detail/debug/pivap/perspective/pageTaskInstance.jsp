<%@ include file="/jsp/common/head.jspf" %>
<%-- seftivap.do?method=getTaskInstance: task tiid in the engine's history (vds) --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="tid" head="tid"/>
			<grid:gridTextInput name="piid" head="piid"/>
			<grid:gridTextInput name="pdaid" head="pdaid"/>
			<grid:gridTextInput name="tdlabel" head="tdlabel"/>
			<grid:gridTextInput name="description" head="description"/>
			<grid:gridTextInput name="assignee_" head="assignee_"/>
			<grid:gridTextInput name="start_time_" head="start_time_"/>
			<grid:gridTextInput name="end_time_" head="end_time_"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
