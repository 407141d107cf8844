<%@ include file="/jsp/common/head.jspf" %>
<%-- ipay.do?method=fwdConfirmOrderFailed (and fwdConfirmAbandonPay through confirmAbandonPay.jsp), opened as a RES: OK
     hands back that the user confirms --%>
<dw:body>
	<dw:form name="confirm">
		<dw:buttons>
			<dw:button name="ok" value="OK" onclick="getThisJSPSheet().getRES().closeRES(true)"/>
		</dw:buttons>
	</dw:form>
</dw:body>
