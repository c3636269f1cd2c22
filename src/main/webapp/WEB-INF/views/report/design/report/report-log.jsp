<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>报表数据修改日志</title></head>
<body>
<h1>报表数据修改日志</h1>
</body>
</html>
