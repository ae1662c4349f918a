/*
 * Feeds short pages straight to JspServlet.parseFile and checks its result: true when a page is
 * accepted, false when it is rejected. The error messages are printed, not returned. So parse
 * swaps System.out for a buffer during the call, restores it in finally and leaves the captured
 * text in output. The cases then look for the formatted ErrorMsg text and the offending source in
 * what the last parse printed.
 */
package com.seldabex.servletexec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;

import org.junit.Test;

/** The JSP parser (JspServlet.parseFile) rejects a page with an unclosed tag or an unknown directive. */
public class JspParserTest {

    private String output;

    private boolean parse(String page) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            return new JspServlet().parseFile(null, page.getBytes(), new JspParsedPage(false),
                                              false, "t.jsp", 0, "t.jsp");
        } finally {
            System.setOut(stdout);
            output = buf.toString();
        }
    }

    @Test
    public void unclosedTagsAreRejected() {
        // The expected text is the ERR_JSP_NO_END pattern with the tag kind filled in: scriptlet
        // here, useBean below.
        String noEnd = MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), new Object[] { "scriptlet" });
        assertTrue(parse("a\n<% int x = 1; %>\nb"));
        assertFalse(parse("a\n<% int x = 1;\nb"));
        assertTrue(output, output.contains(noEnd) && output.contains("<% int x = 1;"));

        noEnd = MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), new Object[] { "useBean" });
        assertFalse(parse("<jsp:useBean id=\"d\" class=\"java.util.Date\">\nbody"));
        assertTrue(output, output.contains(noEnd));
    }

    @Test
    public void unknownDirectiveIsRejected() {
        assertTrue(parse("<%@ page import=\"java.util.*\" %>x"));
        assertFalse(parse("x\n<%@ pagination size=\"2\" %>"));
        assertFalse(parse("x\n<%@ foo bar=\"1\" %>"));
        assertTrue(output, output.contains(ErrorMsg.getMessage("ERR_JSP_BAD_DIRECTIVE"))
                           && output.contains("<%@ foo bar=\"1\" %>"));
    }

    @Test
    public void blankAttributeBodyIsAccepted() {
        // output is the assertion message, so a failure shows what the parser printed.
        assertTrue(output, parse("<jsp:element name=\"p\"><jsp:attribute name=\"title\"> </jsp:attribute></jsp:element>"));
    }
}
