<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>修改图表</title></head>
<body>
<h1>修改图表</h1>
<p>graph: <c:out value="${graph.graphId}"/> <c:out value="${graph.graphName}"/> <c:out value="${graph.graphType}"/></p>
<ul id="reportTypeList"><c:forEach items="${reportTypeList}" var="i"><li><c:out value="${i.dicvalue}"/> <c:out value="${i.dicname}"/> </li></c:forEach></ul>
</body>
</html>
