<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>选择图标</title></head>
<body>
<h1>选择图标</h1>
<p>id: <c:out value="${id}"/></p>
</body>
</html>
