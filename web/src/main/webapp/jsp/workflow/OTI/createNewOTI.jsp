<% request.setAttribute("createNewOTI", "true"); %>
<%@ include file="/jsp/workflow/OTI/PlaningOTI.jsp" %>
