<% request.setAttribute("newProcess", "doNewProcessForMe"); %>
<%@ include file="/jsp/workflow/wing/mnewprocess/viewActivePIAboutBO_jg.jsp" %>
