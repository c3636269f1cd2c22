<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>新增或修改报表类型</title></head>
<body>
<h1>新增或修改报表类型</h1>
<p>type: <c:out value="${type}"/></p>
<p>reportType: <c:out value="${reportType.dicid}"/> <c:out value="${reportType.dicname}"/></p>
</body>
</html>
