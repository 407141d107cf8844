<%@ include file="/jsp/common/head.jspf" %>
<mui:body>
	<mui:panel name="msgpanel">
		<mui:label name="msgtext" value="任务不允许在手机端办理"/>
	</mui:panel>
</mui:body>
