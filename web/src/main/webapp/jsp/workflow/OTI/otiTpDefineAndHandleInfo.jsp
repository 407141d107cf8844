<%@ include file="/jsp/common/head.jspf" %>
<%-- Task point elementid of ad-hoc workflow oti_piid: its arrangement (tpinfor) and its handling (singletplist). --%>
<dw:body>
	<dw:panel name="tpinfo">
		<dw:form name="tpinfor" dataSource="tpinfor" colCount="4">
			<dw:textInput dataType="string" name="oti_tp_label" labelValue="任务名称" readonly="true"/>
			<dw:textInput dataType="string" name="username" labelValue="责任人" readonly="true"/>
			<dw:multiLineText name="task_description" labelValue="任务描述" readonly="true" colspan="4"/>
			<dw:textInput dataType="string" name="gjsj" labelValue="告警日期" readonly="true"/>
			<dw:textInput dataType="string" name="cqsj" labelValue="超期日期" readonly="true"/>
			<dw:buttons>
				<dw:button name="attachment" value="附件" onclick="sef.go('oti.do?method=refreshAttachmentViewOne', {oti_piid: '${oti_piid}', elementid: '${elementid}', oti_tp_label: '${oti_tp_label}'})"/>
			</dw:buttons>
		</dw:form>
		<grid:grid name="singletplist" dataSource="singletplist" readonly="true">
			<grid:gridColumns>
				<grid:gridTextInput name="name_" head="name_"/>
				<grid:gridTextInput name="handler" head="handler"/>
				<grid:gridTextInput name="handle_sj" head="handle_sj"/>
				<grid:gridTextInput name="work_summary" head="任务办理纪要"/>
			</grid:gridColumns>
		</grid:grid>
	</dw:panel>
</dw:body>
