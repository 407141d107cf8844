<%-- sgrid.do?method=showSelectInGrid: the same LOV of codes as in a form --%>
<%@ include file="/jsp/sform/dropDownLovInForm.jsp" %>
