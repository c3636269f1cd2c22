<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>新增或修改函数</title></head>
<body>
<h1>新增或修改函数</h1>
<p>function: <c:out value="${function.pkid}"/> <c:out value="${function.funcName}"/></p>
<pre><c:out value="${function.funcBody}"/></pre>
</body>
</html>
