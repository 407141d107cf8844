<%@ include file="/jsp/workflow/OTI/blankPage.jsp" %>
