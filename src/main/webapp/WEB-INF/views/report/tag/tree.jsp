<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>树</title></head>
<body>
<h1>树</h1>
<p>id: <c:out value="${id}"/></p>
<p>nameId: <c:out value="${nameId}"/></p>
<p>url: <c:out value="${url}"/></p>
<p>extId: <c:out value="${extId}"/></p>
<p>checked: <c:out value="${checked}"/></p>
<p>selectIds: <c:out value="${selectIds}"/></p>
<p>idKey: <c:out value="${idKey}"/></p>
<p>pIdKey: <c:out value="${pIdKey}"/></p>
<p>curId: <c:out value="${curId}"/></p>
<p>isLayer: <c:out value="${isLayer}"/></p>
<p>treeSelectId: <c:out value="${treeSelectId}"/></p>
<p>rootNodeName: <c:out value="${rootNodeName}"/></p>
<p>chkboxType: <c:out value="${chkboxType}"/></p>
<p>isCheck: <c:out value="${isCheck}"/></p>
<p>treeId: <c:out value="${treeId}"/></p>
<p>text: <c:out value="${text}"/></p>
<p>functionName: <c:out value="${functionName}"/></p>
<p>type: <c:out value="${type}"/></p>
<p>key: <c:out value="${key}"/></p>
<p>onCheck: <c:out value="${onCheck}"/></p>
<p>treeField: <c:out value="${treeField}"/></p>
<p>cookie: <c:out value="${cookie}"/></p>
</body>
</html>
