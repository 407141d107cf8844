<%@ include file="/jsp/workflow/component/iPay/iPayProcess/notExistsBankToPayUTC.jsp" %>
