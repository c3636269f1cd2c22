<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>没有查看该报表的权限</title></head>
<body>
<h1>没有查看该报表的权限</h1>
</body>
</html>
