<%@ include file="/jsp/workflow/wing/mnewprocess/selectPdaVersion.jsp" %>
