<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>模型的指标集</title></head>
<body>
<h1>模型的指标集</h1>
<p>modelCode: <c:out value="${modelCode}"/></p>
</body>
</html>
