<% request.setAttribute("selectPda", "fwSelectPDARESForMe"); %>
<%@ include file="/jsp/workflow/wing/mentrance/doMNewProcessEntrance.jsp" %>
