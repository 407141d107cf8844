<%@ include file="/jsp/workflow/OTI/editOTIPdInfor.jsp" %>
