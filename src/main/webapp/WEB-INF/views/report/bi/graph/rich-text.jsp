<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>富文本</title></head>
<body>
<h1>富文本</h1>
<p>id: <c:out value="${id}"/></p>
<p>content: <c:out value="${content}"/></p>
</body>
</html>
