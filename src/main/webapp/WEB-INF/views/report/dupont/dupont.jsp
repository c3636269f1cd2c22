<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>杜邦分析</title></head>
<body>
<h1>杜邦分析</h1>
<p>formula: <c:out value="${formula}"/></p>
<p>organ: <c:out value="${organ}"/></p>
<p>date: <c:out value="${date}"/></p>
</body>
</html>
