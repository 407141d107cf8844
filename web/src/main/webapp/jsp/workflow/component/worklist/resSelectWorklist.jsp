<% pageContext.setAttribute("res", Boolean.TRUE); %>
<%@ include file="/jsp/workflow/component/worklist/beaconSelectWorklist.jsp" %>
