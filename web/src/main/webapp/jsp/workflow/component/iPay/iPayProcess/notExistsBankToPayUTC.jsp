<%@ include file="/jsp/common/head.jspf" %>
<%-- ipay.do?method=fwSelectBankUTC where no bank can take the order of process piid (and, through overToPayUTC.jsp,
     where its deadline has passed): the order --%>
<dw:body>
	<dw:form name="order">
<%@ include file="/jsp/workflow/component/iPay/iPayProcess/order.jspf" %>
	</dw:form>
</dw:body>
