<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>数据明细</title></head>
<body>
<h1>数据明细</h1>
<p>formula: <c:out value="${formula}"/></p>
<p>organCode: <c:out value="${organCode}"/></p>
<p>date: <c:out value="${date}"/></p>
<p>column: <c:out value="${column}"/></p>
<p>data: <c:out value="${data}"/></p>
</body>
</html>
