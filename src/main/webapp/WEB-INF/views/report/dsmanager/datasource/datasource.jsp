<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>数据源管理</title></head>
<body>
<h1>数据源管理</h1>
<p>createBy: <c:out value="${createBy}"/></p>
<ul><c:forEach items="${datatypes}" var="t"><li><c:out value="${t.dicvalue}"/> <c:out value="${t.dicname}"/></li></c:forEach></ul>
</body>
</html>
