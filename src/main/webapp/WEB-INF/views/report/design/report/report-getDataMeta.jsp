<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>报表数据</title></head>
<body>
<h1>报表数据</h1>
<p>querys: <c:out value="${querys}"/></p>
<p>requestUrl: <c:out value="${requestUrl}"/></p>
</body>
</html>
