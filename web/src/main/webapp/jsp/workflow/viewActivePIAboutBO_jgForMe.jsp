<% pageContext.setAttribute("newProcess", "doNewProcessForMe"); %>
<%@ include file="/jsp/workflow/viewActivePIAboutBO_jz.jsp" %>
