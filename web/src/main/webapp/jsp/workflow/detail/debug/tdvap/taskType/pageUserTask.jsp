<%@ include file="/jsp/common/head.jspf" %>
<%-- seftdvap.do?method=fwUserTask: user task point tpid (vds2) and its buttons (vds3) --%>
<dw:body>
	<dw:form name="vds2" dataSource="vds2" colCount="2">
		<dw:textInput name="tdid" dataType="string" labelValue="tdid" readonly="true"/>
		<dw:textInput name="tdlabel" dataType="string" labelValue="tdlabel" readonly="true"/>
		<dw:textInput name="adid" dataType="string" labelValue="adid" readonly="true"/>
		<dw:textInput name="task_appid" dataType="string" labelValue="task_appid" readonly="true"/>
		<dw:textInput name="task_operation" dataType="string" labelValue="task_operation" readonly="true"/>
		<dw:textInput name="is_todo_drive" dataType="string" labelValue="is_todo_drive" readonly="true"/>
		<dw:textInput name="todoabstractmodel" dataType="string" labelValue="todoabstractmodel" readonly="true"/>
		<dw:textInput name="atofullname" dataType="string" labelValue="atofullname" readonly="true"/>
		<dw:textInput name="tpwatchdogappid" dataType="string" labelValue="tpwatchdogappid" readonly="true"/>
		<dw:textInput name="tpwatchdogclass" dataType="string" labelValue="tpwatchdogclass" readonly="true"/>
		<dw:textInput name="tpwatchdogmethod" dataType="string" labelValue="tpwatchdogmethod" readonly="true"/>
		<dw:textInput name="tpwatchdog_priority" dataType="string" labelValue="tpwatchdog_priority" readonly="true"/>
		<dw:textInput name="utpclosejs" dataType="string" labelValue="utpclosejs" readonly="true"/>
		<dw:textInput name="utpclosejsp" dataType="string" labelValue="utpclosejsp" readonly="true"/>
		<dw:textInput name="excceed_end" dataType="string" labelValue="excceed_end" readonly="true"/>
		<dw:textInput name="close_btn_visible" dataType="string" labelValue="close_btn_visible" readonly="true"/>
	</dw:form>
	<grid:grid name="vds3" dataSource="vds3" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="btn_name" head="btn_name"/>
			<grid:gridTextInput name="btn_label" head="btn_label"/>
			<grid:gridTextInput name="bp_method" head="bp_method"/>
			<grid:gridTextInput name="check_presubmit" head="check_presubmit"/>
			<grid:gridTextInput name="is_tosubmit" head="is_tosubmit"/>
			<grid:gridTextInput name="is_closewindow" head="is_closewindow"/>
			<grid:gridTextInput name="isvisible" head="isvisible"/>
			<grid:gridTextInput name="btn_order" head="btn_order"/>
			<grid:gridTextInput name="iconname" head="iconname"/>
			<grid:gridTextInput name="desktopadjustjsp" head="desktopadjustjsp"/>
			<grid:gridTextInput name="desktopadjustjs" head="desktopadjustjs"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
