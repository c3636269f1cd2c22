<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>校验规则</title></head>
<body>
<h1>校验规则</h1>
<ul id="reportList"><c:forEach items="${reportList}" var="r"><li><c:out value="${r.code}"/> <c:out value="${r.name}"/> </li></c:forEach></ul>
</body>
</html>
