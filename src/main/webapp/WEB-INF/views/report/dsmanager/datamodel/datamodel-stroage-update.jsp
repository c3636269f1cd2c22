<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>修改存储规则</title></head>
<body>
<h1>修改存储规则</h1>
<p>storage: <c:out value="${storage.ruleId}"/> <c:out value="${storage.storeType}"/> <c:out value="${storage.storeContent}"/></p>
<p>dscode: <c:out value="${dscode}"/></p>
<p>schema: <c:out value="${schema}"/></p>
<p>ruleId: <c:out value="${ruleId}"/></p>
<ul><c:forEach items="${dataSourceList}" var="ds"><li><c:out value="${ds.dscode}"/> <c:out value="${ds.dsname}"/></li></c:forEach></ul>
</body>
</html>
