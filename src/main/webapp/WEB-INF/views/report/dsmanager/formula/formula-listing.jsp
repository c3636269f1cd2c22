<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>公式清单</title></head>
<body>
<h1>公式清单</h1>
<p>loginUser: <c:out value="${loginUser}"/></p>
<ul id="datasetlist"><c:forEach items="${datasetlist}" var="i"><li><c:out value="${i.indexsetCode}"/> <c:out value="${i.indexsetName}"/> </li></c:forEach></ul>
</body>
</html>
