<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>度量</title></head>
<body>
<h1>度量</h1>
<p>indexset_code: <c:out value="${indexset_code}"/></p>
</body>
</html>
