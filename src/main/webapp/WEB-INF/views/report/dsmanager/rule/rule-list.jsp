<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>指标规则清单</title></head>
<body>
<h1>指标规则清单</h1>

</body>
</html>
