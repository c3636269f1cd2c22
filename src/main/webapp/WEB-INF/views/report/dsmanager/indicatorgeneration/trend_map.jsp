<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>指标趋势图</title></head>
<body>
<h1>指标趋势图</h1>
<ul id="params"><c:forEach items="${params}" var="p"><li><c:out value="${p.key}"/>: <c:out value="${p.value}"/></li></c:forEach></ul>
</body>
</html>
