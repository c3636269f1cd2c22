<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>指标体系</title></head>
<body>
<h1>指标体系</h1>
<p>MyIndexCount: <c:out value="${MyIndexCount}"/></p>
<ul id="indicatorList"><c:forEach items="${indicatorList}" var="i"><li><c:out value="${i.dicvalue}"/> <c:out value="${i.dicname}"/> </li></c:forEach></ul>
<ul id="columns"><c:forEach items="${columns}" var="i"><li><c:out value="${i.key}"/> <c:out value="${i.value}"/> </li></c:forEach></ul>
<p>treeList: <c:out value="${treeList}"/></p>
</body>
</html>
