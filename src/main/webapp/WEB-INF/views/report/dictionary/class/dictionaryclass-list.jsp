<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>分类列表</title></head>
<body>
<h1>分类列表</h1>
<table>
<c:forEach items="${page.list}" var="dic"><tr><td><c:out value="${dic.dicid}"/></td><td><c:out value="${dic.dicname}"/></td><td><c:out value="${dic.dicvalue}"/></td><td><c:out value="${dic.parentId}"/></td><td><c:out value="${dic.description}"/></td></tr></c:forEach>
</table>
<p>total: <c:out value="${page.total}"/></p>
</body>
</html>
