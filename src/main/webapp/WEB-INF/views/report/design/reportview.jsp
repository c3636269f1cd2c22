<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>报表预览</title></head>
<body>
<h1>报表预览</h1>
<p>currentLoginUser: <c:out value="${currentLoginUser}"/></p>
<p>organCode: <c:out value="${organCode}"/></p>
<p>repCode: <c:out value="${repCode}"/></p>
<p>beginDate: <c:out value="${beginDate}"/></p>
<p>endDate: <c:out value="${endDate}"/></p>
<pre id="reportdata"><c:out value="${reportdata}"/></pre>
</body>
</html>
