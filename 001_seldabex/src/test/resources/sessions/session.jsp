<%@ page contentType="text/plain" %><%
Integer visits = (Integer) session.getAttribute("visits");
visits = Integer.valueOf(visits == null ? 1 : visits.intValue() + 1);
session.setAttribute("visits", visits);
if (request.getParameter("timeout") != null)
    session.setMaxInactiveInterval(Integer.parseInt(request.getParameter("timeout")));
if (request.getParameter("object") != null)
    session.setAttribute("object", new Object());
if (request.getParameter("list") != null)
    session.setAttribute("list", new java.util.ArrayList(java.util.List.of(new Object())));
String link = response.encodeURL("session.jsp");
if (request.getParameter("invalidate") != null)
    session.invalidate();
%>visit <%= visits %> <%= link %>
