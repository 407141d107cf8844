<%@ include file="/jsp/common/head.jspf" %>
<mui:body>
	<mui:panel name="msgpanel">
		<mui:label name="msgtext" value="任务已经被处理"/>
	</mui:panel>
</mui:body>
