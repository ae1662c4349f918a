package sample;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** The sample web application's servlet: greets with its init parameter and counts the visits of a session. */
public class HelloServlet extends HttpServlet {

    protected void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
        // Creates the session on the first visit, where visits is null and counts as 1.
        HttpSession session = req.getSession(true);
        Integer visits = (Integer) session.getAttribute("visits");
        visits = new Integer(visits == null ? 1 : visits.intValue() + 1);
        // Set again on every visit so the session stores the new Integer.
        session.setAttribute("visits", visits);
        rsp.setContentType("text/plain");
        rsp.getWriter().print("Hello, " + getInitParameter("greeting") + "! visit " + visits);
    }
}
