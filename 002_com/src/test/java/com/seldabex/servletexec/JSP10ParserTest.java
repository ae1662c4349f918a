/*
 * Calls JSP10Servlet.parseFile directly, with null for its first two arguments. While it runs,
 * System.out is captured, because the parser prints its errors there. The expected text is rebuilt
 * from the ErrorMsg patterns, so the tests do not depend on the exact wording. The last test turns
 * a parsed page into the XML view built by JSP10PageData and parses that view as XML.
 */
package com.seldabex.servletexec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/** The JSP 1.0 parser (JSP10Servlet.parseFile) rejects an unclosed tag and a JSP tag in the wrong case, naming the line. */
public class JSP10ParserTest {

    private String output;

    /**
     * System.out is swapped only around the call and restored in finally, so output holds what was
     * printed even if parseFile throws.
     */
    private boolean parse(String page) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            return JSP10Servlet.parseFile(null, null, page.getBytes(), new JSP10ParsedPage());
        } finally {
            System.setOut(stdout);
            output = buf.toString();
        }
    }

    private static String msg(String key, Object arg) {
        return MessageFormat.format(ErrorMsg.getMessage(key), new Object[] { arg });
    }

    @Test
    public void unclosedScriptletIsRejected() {
        assertTrue(parse("a\n<% int x = 1; %>\nb"));
        assertFalse(parse("a\n<% int x = 1;\nb"));
        assertTrue(output, output.contains(msg("ERR_JSP_NO_END", "scriptlet"))
                           && output.contains(msg("ERR_JSP_LINE_NUMBER", Integer.valueOf(2))));
    }

    @Test
    public void tagInWrongCaseIsRejected() {
        assertFalse(parse("x\n\n<JSP:useBean id=\"d\" class=\"java.util.Date\"/>"));
        assertTrue(output, output.contains(msg("ERR_JSP_CASE", "<jsp:useBean"))
                           && output.contains(msg("ERR_JSP_LINE_NUMBER", Integer.valueOf(3))));
    }

    @Test
    public void xmlViewKeepsTemplateText() throws Exception {
        // the page view handed to tag library validators parses back to the page's own text
        String text = "caf\u00e9 a[i[0]]>b";
        JSP10ParsedPage parsedPage = new JSP10ParsedPage();
        // ISO-8859-1 gives one byte per character, so text.length() in the next step equals the
        // byte count of the page.
        assertTrue(JSP10Servlet.parseFile(null, null, text.getBytes("8859_1"), parsedPage));
        JSP10PageData view = new JSP10PageData(parsedPage, text.length());
        String parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(view.getInputStream()).getDocumentElement().getTextContent();
        // trim drops any whitespace that the view places around the template text.
        assertEquals(text, parsed.trim());
    }
}
