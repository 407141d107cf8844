<%@ include file="/jsp/common/head.jspf" %>
<%-- seftdvap.do?method=fwReceiveTask: receive task point tpid (vds2) and its paths (vds3) --%>
<dw:body>
	<dw:form name="vds2" dataSource="vds2" colCount="2">
		<dw:textInput name="tdid" dataType="string" labelValue="tdid" readonly="true"/>
		<dw:textInput name="watchdog_method" dataType="string" labelValue="watchdog_method" readonly="true"/>
	</dw:form>
	<grid:grid name="vds3" dataSource="vds3" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="path_value" head="path_value"/>
			<grid:gridTextInput name="comments" head="comments"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
