<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>图表目录</title></head>
<body>
<h1>图表目录</h1>
<p>userId: <c:out value="${userId}"/></p>
<ul id="reportTypeList"><c:forEach items="${reportTypeList}" var="i"><li><c:out value="${i.dicvalue}"/> <c:out value="${i.dicname}"/> </li></c:forEach></ul>
</body>
</html>
