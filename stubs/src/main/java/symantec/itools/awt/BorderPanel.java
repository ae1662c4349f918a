// Stand-in for symantec.itools.awt.BorderPanel, from the IDE that hosts the servlet wizard: a
// panel drawn with a one-pixel border in the given color. Its components go into an inner panel
// inside the border, which leaves room at the top for a label over the top edge.
package symantec.itools.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.beans.PropertyVetoException;

public class BorderPanel extends Panel {
    private static final Insets ROOM = new Insets(14, 2, 2, 2);

    private Color borderColor = Color.black;
    private Panel inner = new Panel(null);

    public BorderPanel() {
        add(inner);
    }

    public void setBorderColor(Color color) throws PropertyVetoException {
        borderColor = color;
        repaint();
    }

    // Panel's constructor sets a layout before inner exists; later layouts are the inner panel's.
    public void setLayout(LayoutManager mgr) {
        if (inner == null)
            super.setLayout(mgr);
        else
            inner.setLayout(mgr);
    }

    protected void addImpl(Component comp, Object constraints, int index) {
        if (comp == inner)
            super.addImpl(comp, constraints, index);
        else
            inner.add(comp, constraints, index);
    }

    public void doLayout() {
        inner.setBounds(ROOM.left, ROOM.top, getSize().width - ROOM.left - ROOM.right,
                        getSize().height - ROOM.top - ROOM.bottom);
    }

    public void paint(Graphics g) {
        g.setColor(borderColor);
        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
        super.paint(g);
    }
}
