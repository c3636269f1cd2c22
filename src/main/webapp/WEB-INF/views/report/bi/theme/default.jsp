<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>默认主题</title></head>
<body>
<h1>默认主题</h1>
<p>themeName: <c:out value="${themeMap.themeName}"/></p>
<p>url: <c:out value="${themeMap.url}"/></p>
<p>iframeInitUrl: <c:out value="${themeMap.iframeInitUrl}"/></p>
<p>userTheme: <c:out value="${themeMap.userTheme.btId}"/> <c:out value="${themeMap.userTheme.theme}"/></p>
</body>
</html>
