<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>报表系统参数</title></head>
<body>
<h1>报表系统参数</h1>
<table>
<c:forEach items="${systemParams}" var="p"><tr><td><c:out value="${p.key}"/></td><td><c:out value="${p.value}"/></td></tr></c:forEach>
</table>
</body>
</html>
