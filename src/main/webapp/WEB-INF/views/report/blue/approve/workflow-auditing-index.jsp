<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>审核</title></head>
<body>
<h1>审核</h1>
<p>repCode: <c:out value="${repCode}"/></p>
<p>beginDate: <c:out value="${beginDate}"/></p>
<p>endDate: <c:out value="${endDate}"/></p>
<p>taskId: <c:out value="${taskId}"/></p>
<p>name: <c:out value="${name}"/></p>
<p>processInstanceId: <c:out value="${processInstanceId}"/></p>
</body>
</html>
