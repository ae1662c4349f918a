<%@ page contentType="text/plain" %>1 + 2 = <%= 1 + 2 %>
