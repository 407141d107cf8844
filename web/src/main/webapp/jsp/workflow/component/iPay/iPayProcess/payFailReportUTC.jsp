<% pageContext.setAttribute("report", Boolean.TRUE); %>
<%@ include file="/jsp/workflow/component/iPay/iPayProcess/waitNetBankPayUTC.jsp" %>
