<%@ include file="/jsp/workflow/component/bt/doBTProcess/testApplyUTC.jsp" %>
