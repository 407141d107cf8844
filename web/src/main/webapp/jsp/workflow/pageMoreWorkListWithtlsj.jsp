<%@ include file="/jsp/workflow/pageMoreWorkList.jsp" %>
