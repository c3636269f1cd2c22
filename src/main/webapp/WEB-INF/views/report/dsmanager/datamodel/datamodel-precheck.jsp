<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>预校验</title></head>
<body>
<h1>预校验</h1>
<p>ruleId: <c:out value="${ruleId}"/></p>
<ul><c:forEach items="${datamodels}" var="m"><li><c:out value="${m.modelCode}"/> <c:out value="${m.modelName}"/></li></c:forEach></ul>
</body>
</html>
