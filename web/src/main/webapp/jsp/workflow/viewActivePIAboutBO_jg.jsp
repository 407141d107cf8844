<% pageContext.setAttribute("newProcess", "doNewProcessByPdaid"); %>
<%@ include file="/jsp/workflow/viewActivePIAboutBO_jz.jsp" %>
