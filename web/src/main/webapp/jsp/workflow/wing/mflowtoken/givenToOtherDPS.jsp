<%@ include file="/jsp/workflow/wing/mflowtoken/showException.jsp" %>
