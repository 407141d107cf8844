<%@ include file="/jsp/common/head.jspf" %>
<%-- ipay.do?method=openPayContent: the payment page of the bank that the order of process piid names
     (ipay.do?method=openNetBank) --%>
<dw:body>
	<dw:tab name="payTab">
		<dw:tabPage name="netBank" labelValue="openNetBank" onclick="this.open('ipay.do?method=openNetBank', {piid: '${param.piid}'})"/>
	</dw:tab>
</dw:body>
