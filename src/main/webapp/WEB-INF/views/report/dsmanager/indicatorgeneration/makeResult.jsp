<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>指标生成结果</title></head>
<body>
<h1>指标生成结果</h1>
<pre id="data"><c:out value="${data}"/></pre>
</body>
</html>
