<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>存储规则参数</title></head>
<body>
<h1>存储规则参数</h1>
<p>modelCode: <c:out value="${modelCode}"/></p>
<p>ruleId: <c:out value="${ruleId}"/></p>
<p>storeContent: <c:out value="${storeContent}"/></p>
</body>
</html>
