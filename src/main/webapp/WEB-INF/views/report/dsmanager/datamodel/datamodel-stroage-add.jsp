<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>新增存储规则</title></head>
<body>
<h1>新增存储规则</h1>
<p>modelCode: <c:out value="${modelCode}"/></p>
<ul><c:forEach items="${dataSourceList}" var="ds"><li><c:out value="${ds.dscode}"/> <c:out value="${ds.dsname}"/></li></c:forEach></ul>
</body>
</html>
