<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>下级机构补录统计</title></head>
<body>
<h1>下级机构补录统计</h1>
<p>organCode: <c:out value="${organCode}"/></p>
<p>reportId: <c:out value="${reportId}"/></p>
<p>blueDate: <c:out value="${blueDate}"/></p>
</body>
</html>
