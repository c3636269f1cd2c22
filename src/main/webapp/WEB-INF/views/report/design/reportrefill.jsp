<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>报表补录</title></head>
<body>
<h1>报表补录</h1>
<pre id="reportdata"><c:out value="${reportdata}"/></pre>
</body>
</html>
