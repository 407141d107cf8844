<%@ include file="/jsp/common/head.jspf" %>
<%-- ipay.do?method=fwSelectBankUTC: the order of process piid (the task's parameter) and the banks that can take it
     (yhidvds; through selectFLBankUTC.jsp grouped in vds_bh, vds_kh, vds_qt); saveSelectedYh keeps the chosen bank and
     goes on to its payment (fwWaitNetBankPayUTC), checkYhidExists tells whether the order has one --%>
<% if (pageContext.getAttribute("banks") == null) pageContext.setAttribute("banks", new String[] { "yhidvds" });
   pageContext.setAttribute("banksJs", String.join("', '", (String[]) pageContext.getAttribute("banks"))); %>
<dw:body>
	<dw:form name="order">
<%@ include file="/jsp/workflow/component/iPay/iPayProcess/order.jspf" %>
		<dw:buttons>
			<dw:button name="saveSelectedYh" value="saveSelectedYh" onclick="var g = ['${banksJs}'].map(getObject).filter(function (g) { return g.getCurrentRow(); })[0]; sef.run('ipay.do?method=saveSelectedYh', {piid: '${param.piid}', yhid: g.getRowData(g.getCurrentRow()).yhid}); sef.go('ipay.do?method=fwWaitNetBankPayUTC', {piid: '${param.piid}'})"/>
			<dw:button name="checkYhidExists" value="checkYhidExists" onclick="sef.show(sef.run('ipay.do?method=checkYhidExists', {piid: '${param.piid}'}))"/>
		</dw:buttons>
	</dw:form>
<% for (String bankds : (String[]) pageContext.getAttribute("banks")) {
	pageContext.setAttribute("bankds", bankds); %>
	<grid:grid name="${bankds}" dataSource="${bankds}" readonly="true">
		<grid:gridColumns>
			<grid:gridTextInput name="yhid" head="yhid"/>
		</grid:gridColumns>
	</grid:grid>
<% } %>
</dw:body>
