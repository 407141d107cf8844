<%@ include file="/jsp/common/head.jspf" %>
<%-- The done tasks of an ad-hoc workflow, as the code writes them (otialltask). --%>
<dw:body>
	<dw:panel name="tasklist">
		<dw:html name="otialltask">${otialltask}</dw:html>
	</dw:panel>
</dw:body>
