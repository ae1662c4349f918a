// Stand-in for symantec.itools.awt.ImagePanel, from the IDE that hosts the servlet wizard: a
// panel that draws the image read from a URL at its top left corner.
package symantec.itools.awt;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;
import java.net.URL;

public class ImagePanel extends Panel {
    private Image image;

    public void setImageURL(URL url) throws PropertyVetoException {
        image = url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
        repaint();
    }

    public void paint(Graphics g) {
        if (image != null)
            g.drawImage(image, 0, 0, this);
        super.paint(g);
    }
}
