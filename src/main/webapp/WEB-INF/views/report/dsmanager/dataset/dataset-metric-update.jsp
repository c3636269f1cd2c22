<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>修改度量</title></head>
<body>
<h1>修改度量</h1>
<p>metric: <c:out value="${metric.target_code}"/> <c:out value="${metric.target_name}"/></p>
</body>
</html>
