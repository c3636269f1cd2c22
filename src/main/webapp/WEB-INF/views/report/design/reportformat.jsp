<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>报表模板设计</title></head>
<body>
<h1>报表模板设计</h1>
<p>organCode: <c:out value="${organCode}"/></p>
<p>repCode: <c:out value="${repCode}"/></p>
<p>beginDate: <c:out value="${beginDate}"/></p>
<p>endDate: <c:out value="${endDate}"/></p>
<p>format: <c:out value="${format.reportCode}"/> <c:out value="${format.organCode}"/> <c:out value="${format.beginDate}"/> <c:out value="${format.endDate}"/></p>
<pre id="format"><c:out value="${format.reportFormat}"/></pre>
<pre id="formatJson"><c:out value="${formatJson}"/></pre>
<ul id="agencys"><c:forEach items="${agencys}" var="i"><li><c:out value="${i.dicvalue}"/> <c:out value="${i.dicname}"/> </li></c:forEach></ul>
</body>
</html>
