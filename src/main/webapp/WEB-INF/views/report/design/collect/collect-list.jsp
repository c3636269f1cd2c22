<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>我的收藏</title></head>
<body>
<h1>我的收藏</h1>
</body>
</html>
