<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>添加维护定义</title></head>
<body>
<h1>添加维护定义</h1>
<ul id="dataSourceList"><c:forEach items="${dataSourceList}" var="ds"><li><c:out value="${ds.dscode}"/> <c:out value="${ds.dsname}"/></li></c:forEach></ul>
</body>
</html>
