<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>由模型生成指标集</title></head>
<body>
<h1>由模型生成指标集</h1>
<p>modelCode: <c:out value="${modelCode}"/></p>
<ul id="frequencyList"><c:forEach items="${frequencyList}" var="i"><li><c:out value="${i.dicvalue}"/> <c:out value="${i.dicname}"/> </li></c:forEach></ul>
<ul id="indexsetList"><c:forEach items="${indexsetList}" var="i"><li><c:out value="${i.dicvalue}"/> <c:out value="${i.dicname}"/> </li></c:forEach></ul>
<ul id="datamodelList"><c:forEach items="${datamodelList}" var="i"><li><c:out value="${i.modelCode}"/> <c:out value="${i.modelName}"/> </li></c:forEach></ul>
</body>
</html>
