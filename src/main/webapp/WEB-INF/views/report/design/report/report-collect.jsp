<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>收藏</title></head>
<body>
<h1>收藏</h1>
<p>report: <c:out value="${report.code}"/> <c:out value="${report.name}"/></p>
<p>catalogType: <c:out value="${catalogType}"/></p>
</body>
</html>
