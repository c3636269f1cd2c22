<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>修改数据模型</title></head>
<body>
<h1>修改数据模型</h1>
<p>dataModel: <c:out value="${dataModel.modelCode}"/> <c:out value="${dataModel.modelName}"/> <c:out value="${dataModel.description}"/></p>
</body>
</html>
