<%@ include file="/jsp/workflow/selectPdaVersionRES.jsp" %>
