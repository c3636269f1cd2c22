<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>新增报表</title></head>
<body>
<h1>新增报表</h1>
<p>rep: <c:out value="${rep.code}"/> <c:out value="${rep.name}"/></p>
<ul id="frequencyList"><c:forEach items="${frequencyList}" var="i"><li><c:out value="${i.dicvalue}"/> <c:out value="${i.dicname}"/> </li></c:forEach></ul>
<ul id="reportTypeList"><c:forEach items="${reportTypeList}" var="i"><li><c:out value="${i.dicvalue}"/> <c:out value="${i.dicname}"/> </li></c:forEach></ul>
</body>
</html>
