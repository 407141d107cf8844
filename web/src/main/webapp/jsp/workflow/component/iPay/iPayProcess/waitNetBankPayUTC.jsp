<%@ include file="/jsp/common/head.jspf" %>
<%-- ipay.do?method=fwWaitNetBankPayUTC (and, through paySucceedReportUTC.jsp and payFailReportUTC.jsp, the reports;
     jfjzrq 1 where the order's deadline has passed): the
     order of process piid (the task's parameter) and its bank (yhiconpath); openPayContent opens the bank's payment
     page; the others ask for the order's state (1 unpaid, 2 paid, 3 failed) --%>
<dw:body>
	<dw:form name="order">
<%@ include file="/jsp/workflow/component/iPay/iPayProcess/order.jspf" %>
<% if (request.getAttribute("jfjzrq") != null) { %>
		<dw:textInput name="jfjzrq" dataType="string" labelValue="jfjzrq" value="${jfjzrq}" readonly="true"/>
<% }
   if (pageContext.getAttribute("report") == null) { %>
		<dw:buttons>
			<dw:button name="openPayContent" value="openPayContent" onclick="sef.go('ipay.do?method=openPayContent', {piid: '${param.piid}'})"/>
			<dw:button name="checkNetBankOpened" value="checkNetBankOpened" onclick="sef.show(sef.run('ipay.do?method=checkNetBankOpened', {piid: '${param.piid}'}))"/>
			<dw:button name="checkPayStateOnlyFromLocalDB" value="checkPayStateOnlyFromLocalDB" onclick="sef.show(sef.run('ipay.do?method=checkPayStateOnlyFromLocalDB', {piid: '${param.piid}'}))"/>
			<dw:button name="queryOrderHeavy" value="queryOrderHeavy" onclick="sef.show(sef.run('ipay.do?method=queryOrderHeavy', {piid: '${param.piid}'}))"/>
			<dw:button name="pressSucceedBtn" value="pressSucceedBtn" onclick="sef.show(sef.run('ipay.do?method=pressSucceedBtn', {piid: '${param.piid}'}))"/>
			<dw:button name="pressFailBtn" value="pressFailBtn" onclick="sef.res('ipay.do?method=fwdConfirmOrderFailed', {}, function (ok) { if (ok) sef.show(sef.run('ipay.do?method=pressFailBtn', {piid: '${param.piid}'})); })"/>
			<dw:button name="downloadB2BGuide" value="downloadB2BGuide" onclick="sef.go('ipay.do?method=downloadB2BGuide')"/>
		</dw:buttons>
<% } %>
	</dw:form>
	<dw:html name="yhicon"><img src="${pageContext.request.contextPath}/${yhiconpath}"></dw:html>
</dw:body>
