<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>修改维度</title></head>
<body>
<h1>修改维度</h1>
<p>dimension: <c:out value="${dimension.code}"/> <c:out value="${dimension.item_name}"/></p>
<ul id="classList"><c:forEach items="${classList}" var="classes"><li><c:forEach items="${classes}" var="i"><c:out value="${i.dicname}"/> </c:forEach></li></c:forEach></ul>
<ul id="frequencyList"><c:forEach items="${frequencyList}" var="i"><li><c:out value="${i.dicvalue}"/> <c:out value="${i.dicname}"/> </li></c:forEach></ul>
</body>
</html>
