<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>工作流报表配置</title></head>
<body>
<h1>工作流报表配置</h1>
</body>
</html>
