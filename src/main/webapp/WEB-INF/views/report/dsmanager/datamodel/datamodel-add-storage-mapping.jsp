<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>存储规则映射</title></head>
<body>
<h1>存储规则映射</h1>
<p>modelCode: <c:out value="${modelCode}"/></p>
<p>storeContent: <c:out value="${storeContent}"/></p>
<p>dscode: <c:out value="${dscode}"/></p>
<p>ruleId: <c:out value="${ruleId}"/></p>
<p>storeType: <c:out value="${storeType}"/></p>
<p>schema: <c:out value="${schema}"/></p>
<p>tableName: <c:out value="${tableName}"/></p>
<p>dimensions: <c:out value="${dimensions}"/></p>
<ul><c:forEach items="${colTypes}" var="t"><li><c:out value="${t.dicvalue}"/> <c:out value="${t.dicname}"/></li></c:forEach></ul>
</body>
</html>
