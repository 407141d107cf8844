<%@ include file="/jsp/common/head.jspf" %>
<dw:body>
	<dw:panel name="pdinfo">
		<dw:form name="pdinfo" dataSource="pdinfo" colCount="2">
			<dw:textInput dataType="string" name="oti_pdlabel" labelValue="事项名称" readonly="true"/>
			<dw:multiLineText name="oti_pdcomments" labelValue="oti_pdcomments" readonly="true"/>
			<dw:textInput dataType="string" name="oti_pd_createuser" labelValue="oti_pd_createuser" readonly="true"/>
			<dw:textInput dataType="string" name="oti_pd_create_sj" labelValue="oti_pd_create_sj" readonly="true"/>
			<dw:textInput dataType="string" name="oti_pi_create_sj" labelValue="oti_pi_create_sj" readonly="true"/>
			<dw:textInput dataType="string" name="oti_pi_end_sj" labelValue="oti_pi_end_sj" readonly="true"/>
		</dw:form>
	</dw:panel>
</dw:body>
