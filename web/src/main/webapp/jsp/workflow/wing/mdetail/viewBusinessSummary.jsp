<%@ include file="/jsp/common/head.jspf" %>
<m:body>
	<m:panel name="summary">
		<m:form name="formvds" dataSource="formvds">
			<m:textInput dataType="string" name="pdlabel_sum" labelValue="pdlabel_sum" readonly="true"/>
			<m:textInput dataType="string" name="piid_sum" labelValue="piid_sum" readonly="true"/>
			<m:textInput dataType="string" name="biz" labelValue="biz" readonly="true"/>
			<m:textInput dataType="string" name="begin_time_sum" labelValue="begin_time_sum" readonly="true"/>
			<m:textInput dataType="string" name="end_time_sum" labelValue="end_time_sum" readonly="true"/>
			<m:textInput dataType="string" name="parentPiid" labelValue="parentPiid" readonly="true"/>
		</m:form>
	</m:panel>
</m:body>
