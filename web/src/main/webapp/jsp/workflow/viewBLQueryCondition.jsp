<%@ include file="/jsp/workflow/viewWFQueryCondition.jsp" %>
