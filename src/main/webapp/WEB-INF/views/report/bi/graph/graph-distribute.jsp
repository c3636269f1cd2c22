<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>分配图表</title></head>
<body>
<h1>分配图表</h1>
<p>graphId: <c:out value="${graphId}"/></p>
<p>roleId: <c:out value="${roleId}"/></p>
<ul id="users"><c:forEach items="${users}" var="i"><li><c:out value="${i.userId}"/> <c:out value="${i.userName}"/> <c:out value="${i.userOrgan}"/> </li></c:forEach></ul>
</body>
</html>
