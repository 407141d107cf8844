<%@ include file="/jsp/common/head.jspf" %>
<%-- worklist.do?method=fwGetAllPIByUserInApp: the processes of this application that the user has taken part in (vds);
     queryPi looks them up by querycondition (on piid or pdlabel), their start between kssj and jssj and showAll
     (true: the finished ones, false: the running ones) into pids; enterViewProcess shows the chosen one --%>
<dw:body>
	<grid:grid name="vds" dataSource="vds" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="pdlabel" head="pdlabel"/>
			<grid:gridTextInput name="tdlabel" head="tdlabel"/>
			<grid:gridTextInput name="start_time_" head="start_time_"/>
			<grid:gridTextInput name="piid" head="piid"/>
		</grid:gridColumns>
	</grid:grid>
	<dw:form name="query">
		<dw:textInput name="querycondition" dataType="string" labelValue="querycondition"/>
		<dw:textInput name="kssj" dataType="date" labelValue="kssj"/>
		<dw:textInput name="jssj" dataType="date" labelValue="jssj"/>
		<dw:textInput name="showAll" dataType="string" labelValue="showAll" value="false"/>
		<dw:buttons>
			<dw:button name="queryPi" value="queryPi" onclick="getObject('pids').fill('worklist.do?method=queryPi', getObject('query').getValues())"/>
			<dw:button name="enterViewProcess" value="enterViewProcess" onclick="var g = getObject('vds'); sef.go('processdetail.do?method=enterViewProcess', {piid: g.getRowData(g.getCurrentRow()).piid})"/>
		</dw:buttons>
	</dw:form>
	<grid:grid name="pids" dataSource="pids" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="pdlabel" head="pdlabel"/>
			<grid:gridTextInput name="start_time_" head="start_time_"/>
			<grid:gridTextInput name="end_time_" head="end_time_"/>
			<grid:gridTextInput name="piid" head="piid"/>
		</grid:gridColumns>
	</grid:grid>
</dw:body>
