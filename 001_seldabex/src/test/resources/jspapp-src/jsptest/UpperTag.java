package jsptest;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/** A simple tag whose doTag() declares JspException: writes its text attribute in upper case. */
public class UpperTag extends SimpleTagSupport {
    private String text;

    public void setText(String text) { this.text = text; }

    public void doTag() throws JspException, IOException {
        // The text attribute must be set before doTag runs; a null text makes toUpperCase throw
        // NullPointerException.
        getJspContext().getOut().print(text.toUpperCase());
    }
}
