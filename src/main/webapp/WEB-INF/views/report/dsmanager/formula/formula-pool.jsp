<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>汇总公式</title></head>
<body>
<h1>汇总公式</h1>
<p>selectparams: <c:out value="${selectparams}"/></p>
<p>formulaInfo: <c:out value="${formulaInfo}"/></p>
<p>loginUser: <c:out value="${loginUser}"/></p>
<p>loginUserOrgan: <c:out value="${loginUserOrgan}"/></p>
</body>
</html>
