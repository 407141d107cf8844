<%@ include file="/jsp/common/head.jspf" %>
<mui:body>
	<mui:panel name="msgpanel">
		<mui:label name="msgtext" value="任务签领已失效"/>
	</mui:panel>
</mui:body>
