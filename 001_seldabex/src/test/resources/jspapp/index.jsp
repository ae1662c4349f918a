<%@ page contentType="text/plain" import="java.util.*" %>
<%@ taglib uri="/WEB-INF/greet.tld" prefix="g" %>
<% List words = new ArrayList(); words.add("six"); words.add("seven");
   request.setAttribute("who", "world"); %>
expr=<%= words.size() * 21 %>
el=${who} ${2 + 3} ${param.q}
<jsp:useBean id="person" class="jsptest.NameBean" scope="page" />
<jsp:setProperty name="person" property="name" value="Ann" />
<jsp:setProperty name="person" property="count" param="q" />
prop=<jsp:getProperty name="person" property="name" />/<jsp:getProperty name="person" property="count" />
tag=<g:greet name="${who}" times="2" />
simple=<g:echo text="io" /> <g:upper text="jsp" />
