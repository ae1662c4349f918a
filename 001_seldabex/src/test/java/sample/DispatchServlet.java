package sample;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The sample application's dispatcher: /forward and /include to the path in "to" (then its own paths), /named forwards to the servlet named "to", /fail throws; anything else, or included, shows its paths. */
public class DispatchServlet extends HttpServlet {

    protected void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException, ServletException {
        String to = req.getParameter("to");
        // An included servlet sees the including request's path info. Forcing op to "" stops an
        // /include from including itself again and again.
        Object included = req.getAttribute("javax.servlet.include.servlet_path");
        String op = included == null ? req.getPathInfo() : "";
        if ("/forward".equals(op))
            req.getRequestDispatcher(to).forward(req, rsp);
        else if ("/named".equals(op))
            getServletContext().getNamedDispatcher(to).forward(req, rsp);
        else if ("/fail".equals(op))
            throw new ServletException("failed on purpose");
        else if ("/include".equals(op)) {
            PrintWriter out = rsp.getWriter();
            out.print("[");
            req.getRequestDispatcher(to).include(req, rsp);
            // Printed after the include, so the output shows this request's own paths unchanged by
            // it.
            out.print("]" + req.getServletPath() + req.getPathInfo());
        }
        else
            rsp.getWriter().print(req.getRequestURI() + " " + req.getServletPath() + " " + req.getPathInfo() + " "
                                  + req.getQueryString() + " " + included);
    }
}
