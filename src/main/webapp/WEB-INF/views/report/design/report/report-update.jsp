<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>修改报表</title></head>
<body>
<h1>修改报表</h1>
<p>report: <c:out value="${report.code}"/> <c:out value="${report.name}"/> <c:out value="${report.beginDate}"/> <c:out value="${report.endDate}"/> <c:out value="${report.reportType}"/> <c:out value="${report.frequency}"/> <c:out value="${report.description}"/></p>
<ul id="frequencyList"><c:forEach items="${frequencyList}" var="i"><li><c:out value="${i.dicvalue}"/> <c:out value="${i.dicname}"/> </li></c:forEach></ul>
<ul id="reportTypeList"><c:forEach items="${reportTypeList}" var="i"><li><c:out value="${i.dicvalue}"/> <c:out value="${i.dicname}"/> </li></c:forEach></ul>
</body>
</html>
