<%@ include file="/jsp/common/head.jspf" %>
<%-- dobt.do?method=fwBTControllerUTC: the state of the background task of execution eid (the task's parameter);
     redoBT runs it again; checkBTCountByPoid and fwSelectCancelBTRES look at
     the later ones of its object --%>
<dw:body>
	<dw:form name="bt">
		<dw:textInput name="btflag" dataType="string" labelValue="btflag" value="${btflag}" readonly="true"/>
		<dw:textInput name="btflagtext" dataType="string" labelValue="btflagtext" value="${btflagtext}" readonly="true"/>
		<dw:textInput name="executetime" dataType="string" labelValue="executetime" value="${executetime}" readonly="true"/>
		<dw:textInput name="bkoclass" dataType="string" labelValue="bkoclass" value="${bkoclass}" readonly="true"/>
		<dw:textInput name="bkomethod" dataType="string" labelValue="bkomethod" value="${bkomethod}" readonly="true"/>
		<dw:multiLineText name="btreporttext" labelValue="btreporttext" value="${btreporttext}" readonly="true"/>
		<dw:buttons>
			<dw:button name="redoBT" value="redoBT" onclick="sef.show(sef.run('dobt.do?method=redoBT', {eid: '${param.eid}'}))"/>
			<dw:button name="checkBTCountByPoid" value="checkBTCountByPoid" onclick="sef.show(sef.run('dobt.do?method=checkBTCountByPoid', {eid: '${param.eid}'}))"/>
			<dw:button name="fwSelectCancelBTRES" value="fwSelectCancelBTRES" onclick="sef.res('dobt.do?method=fwSelectCancelBTRES', {eid: '${param.eid}'})"/>
		</dw:buttons>
	</dw:form>
</dw:body>
