<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>新增数据源</title></head>
<body>
<h1>新增数据源</h1>
<ul><c:forEach items="${datatypes}" var="t"><li><c:out value="${t.dicvalue}"/> <c:out value="${t.dicname}"/></li></c:forEach></ul>
</body>
</html>
