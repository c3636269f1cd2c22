<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>指标集管理</title></head>
<body>
<h1>指标集管理</h1>
<p>typeName: <c:out value="${typeName}"/></p>
<p>loginUserId: <c:out value="${loginUserId}"/></p>
<ul id="frequencyList"><c:forEach items="${frequencyList}" var="i"><li><c:out value="${i.dicvalue}"/> <c:out value="${i.dicname}"/> </li></c:forEach></ul>
</body>
</html>
