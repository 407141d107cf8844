<%@ include file="/jsp/common/head.jspf" %>
<%-- viewerdebug.do?method=getTaskTranscationInfo: the finished instances of task tpid in instance piid (tids) --%>
<dw:body>
	<grid:grid name="tids" dataSource="tids" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="name_" head="name_"/>
			<grid:gridTextInput name="description_" head="description_"/>
			<grid:gridTextInput name="assignee_" head="assignee_"/>
			<grid:gridTextInput name="start_time_" head="start_time_"/>
			<grid:gridTextInput name="end_time_" head="end_time_"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
