<%@ include file="/jsp/workflow/OTI/otiAttachment.jsp" %>
