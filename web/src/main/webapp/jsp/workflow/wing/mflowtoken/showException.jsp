<%@ include file="/jsp/common/head.jspf" %>
<%-- The answer of a flow token: msgtext and msgdetail (MFlowTokenController's fw*JSP and fwRESException). --%>
<mui:body>
	<mui:panel name="msgpanel">
		<mui:label name="msgtext" value="${msgtext}"/>
		<mui:label name="msgdetail" value="${msgdetail}"/>
	</mui:panel>
</mui:body>
