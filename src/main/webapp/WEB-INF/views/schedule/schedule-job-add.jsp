<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>添加作业</title></head>
<body>
<h1>添加作业</h1>
<ul id="taskList"><c:forEach items="${taskList}" var="t"><li><c:out value="${t.taskId}"/> <c:out value="${t.taskName}"/> </li></c:forEach></ul>
</body>
</html>
