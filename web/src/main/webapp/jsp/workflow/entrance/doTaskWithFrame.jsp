<% pageContext.setAttribute("withFrame", Boolean.TRUE); %>
<%@ include file="/jsp/workflow/entrance/doTaskWithoutFrame.jsp" %>
