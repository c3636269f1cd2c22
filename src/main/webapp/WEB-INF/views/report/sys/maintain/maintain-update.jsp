<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>修改维护定义</title></head>
<body>
<h1>修改维护定义</h1>
<p>repDict: <c:out value="${repDict.key}"/> <c:out value="${repDict.name}"/> <c:out value="${repDict.type}"/> <c:out value="${repDict.dsCode}"/></p>
<p>sql: <c:out value="${repDict.sql}"/></p>
<ul id="dataSourceList"><c:forEach items="${dataSourceList}" var="ds"><li><c:out value="${ds.dscode}"/> <c:out value="${ds.dsname}"/></li></c:forEach></ul>
</body>
</html>
