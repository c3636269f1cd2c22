<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>编辑报表</title></head>
<body>
<h1>编辑报表</h1>
</body>
</html>
