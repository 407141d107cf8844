<%@ include file="/jsp/workflow/component/iPay/iPayProcess/confirmPayFailed.jsp" %>
