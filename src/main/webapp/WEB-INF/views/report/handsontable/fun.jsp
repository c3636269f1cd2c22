<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>公式函数测试</title></head>
<body>
<h1>公式函数测试</h1>
<p>params: <c:out value="${params}"/></p>
</body>
</html>
