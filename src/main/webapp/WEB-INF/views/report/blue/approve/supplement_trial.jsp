<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>补录审批</title></head>
<body>
<h1>补录审批</h1>
<p>organId: <c:out value="${organId}"/></p>
<p>organName: <c:out value="${organName}"/></p>
</body>
</html>
