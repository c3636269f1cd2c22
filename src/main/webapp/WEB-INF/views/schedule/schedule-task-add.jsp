<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>添加任务</title></head>
<body>
<h1>添加任务</h1>
<p>krmTaskInfo: <c:out value="${krmTaskInfo.taskName}"/> <c:out value="${krmTaskInfo.taskDesc}"/></p>
</body>
</html>
