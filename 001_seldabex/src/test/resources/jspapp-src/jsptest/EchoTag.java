package jsptest;

import java.io.IOException;

import javax.servlet.jsp.tagext.SimpleTagSupport;

/** A simple tag whose doTag() declares only IOException: writes its text attribute. */
public class EchoTag extends SimpleTagSupport {
    private String text;

    public void setText(String text) { this.text = text; }

    public void doTag() throws IOException {
        // A text attribute that was never set prints "null".
        getJspContext().getOut().print(text);
    }
}
