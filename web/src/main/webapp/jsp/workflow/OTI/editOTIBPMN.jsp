<%@ include file="/jsp/workflow/OTI/modelEditor.jsp" %>
