<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>指标栏排序</title></head>
<body>
<h1>指标栏排序</h1>
<p>dataset: <c:out value="${dataset.indexsetCode}"/> <c:out value="${dataset.indexsetName}"/></p>
<p>indexset_code: <c:out value="${indexset_code}"/></p>
<p>typeName: <c:out value="${typeName}"/></p>
</body>
</html>
