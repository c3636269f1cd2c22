<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>分类管理</title></head>
<body>
<h1>分类管理</h1>
<pre id="treeList"><c:out value="${treeList}"/></pre>
</body>
</html>
