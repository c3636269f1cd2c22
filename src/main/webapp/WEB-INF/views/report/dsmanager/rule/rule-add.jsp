<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>指标规则</title></head>
<body>
<h1>指标规则</h1>
<p>rule: <c:out value="${rule.ruleCode}"/> <c:out value="${rule.ruleName}"/></p>
<p>dataSourceId: <c:out value="${dataSourceId}"/></p>
<p>queryDefs: <c:out value="${queryDefs}"/></p>
<p>field_data: <c:out value="${field_data}"/></p>
<p>selectparams: <c:out value="${selectparams}"/></p>
<p>dataset: <c:out value="${dataset}"/></p>
<ul id="dataSourceList"><c:forEach items="${dataSourceList}" var="ds"><li><c:out value="${ds.dscode}"/> <c:out value="${ds.dsname}"/></li></c:forEach></ul>
<ul id="frequencyList"><c:forEach items="${frequencyList}" var="i"><li><c:out value="${i.dicvalue}"/> <c:out value="${i.dicname}"/> </li></c:forEach></ul>
</body>
</html>
