<% pageContext.setAttribute("banks", new String[] { "vds_bh", "vds_kh", "vds_qt" }); %>
<%@ include file="/jsp/workflow/component/iPay/iPayProcess/selectBankUTC.jsp" %>
