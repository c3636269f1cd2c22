<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>新增或修改分类</title></head>
<body>
<h1>新增或修改分类</h1>
<p>type: <c:out value="${type}"/></p>
<p>dicclass: <c:out value="${dicclass.dicid}"/> <c:out value="${dicclass.dicname}"/></p>
<p>pClass: <c:out value="${pClass.dicid}"/> <c:out value="${pClass.dicname}"/></p>
</body>
</html>
