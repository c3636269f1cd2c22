<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>导入报表</title></head>
<body>
<h1>导入报表</h1>
<p>rep: <c:out value="${rep.code}"/> <c:out value="${rep.name}"/></p>
</body>
</html>
