// Stand-in for symantec.itools.awt.BorderPanel, from the IDE that hosts the servlet wizard: a
// panel drawn with a one-pixel border in the given color.
package symantec.itools.awt;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.beans.PropertyVetoException;

public class BorderPanel extends Panel {
    private Color borderColor = Color.black;

    public void setBorderColor(Color color) throws PropertyVetoException {
        borderColor = color;
        repaint();
    }

    public void paint(Graphics g) {
        g.setColor(borderColor);
        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
        super.paint(g);
    }
}
