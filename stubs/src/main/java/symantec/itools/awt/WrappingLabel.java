// Stand-in for symantec.itools.awt.WrappingLabel, from the IDE that hosts the servlet wizard: a
// label whose text is broken between words onto as many lines as its width needs.
package symantec.itools.awt;

import java.awt.Canvas;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyVetoException;
import java.util.StringTokenizer;

public class WrappingLabel extends Canvas {
    private String text = "";

    public void setText(String text) throws PropertyVetoException {
        this.text = text;
        repaint();
    }

    public void paint(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        int width = getSize().width;
        int y = fm.getAscent();
        StringBuffer line = new StringBuffer();
        StringTokenizer st = new StringTokenizer(text, " ");
        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            if (line.length() > 0 && fm.stringWidth(line + " " + word) > width) {
                g.drawString(line.toString(), 0, y);
                y += fm.getHeight();
                line.setLength(0);
            }
            if (line.length() > 0)
                line.append(' ');
            line.append(word);
        }
        g.drawString(line.toString(), 0, y);
    }
}
