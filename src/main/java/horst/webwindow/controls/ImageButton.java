package horst.webwindow.controls;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * The button of an image input: it shows its image, and a click fires an ActionEvent to its
 * listeners (the form, which submits). The point of the last click is kept for getClickPoint.
 */
public class ImageButton extends Component {

    private Image image;
    private Point clickPoint;
    private ActionListener actionListener;

    public ImageButton() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * A null image (it could not be loaded) leaves an empty 20x20 button.
     */
    public void setImage(Image image) {
        this.image = image;
        invalidate();
        repaint();
    }

    public void addActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public void removeActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    /**
     * Where the button was last clicked, relative to its top left corner; null before any click.
     */
    public Point getClickPoint() {
        return clickPoint;
    }

    public Dimension getPreferredSize() {
        if (image != null && image.getWidth(this) >= 0 && image.getHeight(this) >= 0)
            return new Dimension(image.getWidth(this), image.getHeight(this));
        return new Dimension(20, 20);
    }

    public void paint(Graphics g) {
        if (image != null)
            g.drawImage(image, 0, 0, this);
    }

    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_CLICKED) {
            clickPoint = e.getPoint();
            if (actionListener != null)
                actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        }
        super.processMouseEvent(e);
    }
}
