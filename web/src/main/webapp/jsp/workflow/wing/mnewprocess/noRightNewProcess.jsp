<%@ include file="/jsp/common/head.jspf" %>
<mui:body>
	<mui:panel name="noright">
		<mui:form name="newprocess">
			<mui:stringBox name="pdid" labelValue="pdid" value="${pdid}" readonly="true"/>
			<mui:stringBox name="pdlabel" labelValue="pdlabel" value="${pdlabel}" readonly="true"/>
			<mui:stringBox name="bljgid" labelValue="bljgid" value="${bljgid}" readonly="true"/>
			<mui:multiLineBox name="rolelist" labelValue="rolelist" value="${rolelist}" readonly="true"/>
		</mui:form>
	</mui:panel>
</mui:body>
