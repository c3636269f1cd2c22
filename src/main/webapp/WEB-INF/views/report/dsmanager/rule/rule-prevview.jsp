<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>规则预览</title></head>
<body>
<h1>规则预览</h1>
<p>column: <c:out value="${column}"/></p>
<p>data: <c:out value="${data}"/></p>
</body>
</html>
