<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>分享管理</title></head>
<body>
<h1>分享管理</h1>
<ul id="roleList"><c:forEach items="${roleList}" var="i"><li><c:out value="${i.roleId}"/> <c:out value="${i.roleName}"/> </li></c:forEach></ul>
</body>
</html>
