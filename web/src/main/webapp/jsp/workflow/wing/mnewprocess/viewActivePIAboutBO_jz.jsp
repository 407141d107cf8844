<% request.setAttribute("newProcess", ""); %>
<%@ include file="/jsp/workflow/wing/mnewprocess/viewActivePIAboutBO_jg.jsp" %>
