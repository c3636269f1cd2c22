<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>分享</title></head>
<body>
<h1>分享</h1>
<p>shareOrganTreeConfig: <c:out value="${shareOrganTreeConfig}"/></p>
<p>datasource: <c:out value="${datasource}"/></p>
<p>graph: <c:out value="${graph.graphId}"/> <c:out value="${graph.graphName}"/></p>
<p>type: <c:out value="${type}"/></p>
<p>report: <c:out value="${report.code}"/> <c:out value="${report.name}"/></p>
<p>dataset: <c:out value="${dataset.indexsetCode}"/> <c:out value="${dataset.indexsetName}"/></p>
</body>
</html>
