<% request.setAttribute("readonly", "true"); %>
<%@ include file="/jsp/workflow/OTI/otiAttachment.jsp" %>
