package secure;

import java.io.IOException;
import java.io.PrintWriter;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/**
 * The secure test applications' servlet: /jndi shows what the application's JNDI names hold (/jndi?name
 * only that name's value, or the exception's class), any
 * other path tells the request's user and role and writes a line to the servlet log.
 */
public class InfoServlet extends HttpServlet {

    protected void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException, ServletException {
        rsp.setContentType("text/plain");
        PrintWriter out = rsp.getWriter();
        // The raw query string is used as the name under java:comp/env, without decoding.
        if (req.getServletPath().equals("/jndi") && req.getQueryString() != null) {
            try {
                out.print(new InitialContext().lookup("java:comp/env/" + req.getQueryString()));
            } catch (NamingException e) {
                // Prints the exception's class name, so a failing lookup shows up in the response
                // body.
                out.print(e.getClass().getName());
            }
        } else if (req.getServletPath().equals("/jndi")) {
            try {
                Context env = (Context) new InitialContext().lookup("java:comp/env");
                DataSource ds = (DataSource) env.lookup("jdbc/testds");
                // The ejb/Greeting entry must be a GreetingHome. Any failure here is rethrown as a
                // ServletException.
                out.print(env.lookup("greeting") + "; " + ds.getClass().getName() + " timeout " + ds.getLoginTimeout()
                          + "; " + ((GreetingHome) env.lookup("ejb/Greeting")).create());
            } catch (Exception e) {
                throw new ServletException(e);
            }
        } else {
            getServletContext().log("served " + req.getRequestURI() + " to " + req.getRemoteUser());
            // getRemoteUser is null for an unauthenticated request, which prints "user null".
            out.print("user " + req.getRemoteUser() + (req.isUserInRole("manager") ? " is" : " is not") + " a manager");
        }
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse rsp) throws IOException, ServletException {
        // POST is served exactly like GET.
        doGet(req, rsp);
    }
}
