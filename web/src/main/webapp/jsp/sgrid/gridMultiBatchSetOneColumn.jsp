<%-- sgrid.do?method=enterMultiBatchSetOneColumn: the batch setting of columns, for one column --%>
<%@ include file="/jsp/sgrid/gridMultiBatchSetColumns.jsp" %>
