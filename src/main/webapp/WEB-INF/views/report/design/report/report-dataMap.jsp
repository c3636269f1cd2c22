<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>数据地图</title></head>
<body>
<h1>数据地图</h1>
<p>data: <c:out value="${data}"/></p>
</body>
</html>
