package horst.webwindow.controls.o2;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class O2Button extends Component {
    public static final int CENTER = 1;
    public static final int LEFT = 0;
    public static final int RIGHT = 2;
    public static final String DOWN_TRIANGLE = "&dtrif;";
    public static final String LEFT_TRIANGLE = "&ltrif;";
    public static final String RIGHT_TRIANGLE = "&rtrif;";
    public static final String UP_TRIANGLE = "&utrif;";

    private String label;
    private String actionCommand;

    /**
     * Set only by updateTriangle; any nonzero value makes paint draw a filled triangle sized from
     * the text height instead of the label text.
     */
    private int triangle; // 0=no, 1=down, 2=left, 3=right, 4=up
    private int alignment; // can be left, center or right

    /**
     * Starts from the shared O2 default; setPad later passes new values through O2.validatePad.
     */
    private int pad = O2.getPad();
    private boolean pressed = false;
    private boolean hasFocus = false;
    private boolean focusTraversable = true;
    /**
     * -1 means the label has not been measured yet; measureText sets it, and paint or
     * getPreferredSize measure lazily once a font exists.
     */
    private int textWidth = -1;
    private int textHeight = -1;
    private int descent;

    private ActionListener actionListener;
    private long lastClickTime = 0;

    /**
     * These two flags are static, so changing either one affects every O2Button at once.
     */
    private static boolean respondToEnter = false;
    private static boolean twoClicksTwoEvents = false;

    public O2Button() { this("", CENTER); }

    public O2Button(String label) { this(label, CENTER); }

    /**
     * O2Button constructor. The alignment value can be one of LEFT, CENTER or
     * RIGHT and specifies where the label is to be placed in the button. The
     * O2Button constructor must be passed a non-null String value for label.
     * 
     * @param label a String to be used as the button label.
     * @param alignment can be one of LEFT, CENTER or RIGHT
     */
    public O2Button(String label, int alignment) {
        this.label = label;
        updateTriangle();
        // Any value other than LEFT or RIGHT falls back to CENTER, so alignment stays one of the
        // three constants.
        this.alignment = (alignment == LEFT ? LEFT :
            (alignment == RIGHT ? RIGHT : CENTER));
        // These masks make the process*Event overrides receive events even when no listener is
        // registered.
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | KeyEvent.KEY_EVENT_MASK |
            MouseEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /**
     * Adds the specified ActionListener to receive ActionEvents from this
     * button. Action events occur when the button is pressed.
     */
    public void addActionListener(ActionListener l) {
        // The multicaster chains listeners, so adding the same listener twice makes it get each
        // event twice.
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    private void measureText() {
        // Before the component has a font, textWidth stays -1 and callers fall back to a default
        // size or skip painting.
        if (getFont() == null) return;
        FontMetrics fm = getFontMetrics(getFont());
        textWidth = fm.stringWidth(label);
        textHeight = O2.getStringHeight(fm);
        descent = fm.getMaxDescent();
    }

    private void fireAction() {
        long now = System.currentTimeMillis();
        // Unless twoClicksTwoEvents is set, a second click within the double-click time fires
        // nothing and resets the timer. The next click therefore always fires, so three quick
        // clicks give two events.
        if (twoClicksTwoEvents ||
                now - lastClickTime > O2.getDoubleClickMS()) {
            // Goes through processEvent, so listeners run on the calling thread before fireAction
            // returns.
            processEvent(new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED, getActionCommand()));
            lastClickTime = now;
        } else {
            lastClickTime = 0;
        }
    }

    /**
     * Returns the command name of the action event fired by this button.
     */
    public String getActionCommand() {
        // With no command set, the label is used, so changing the label also changes the command.
        return (actionCommand == null ? label : actionCommand);
    }

    /**
     * Returns an integer that represents the alignment of this button. The
     * value will be one of LEFT, CENTER or RIGHT.
     */
    public int getAlignment() { return alignment; }

    public String getLabel() { return label; }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public int getPad() { return pad; }

    public Dimension getPreferredSize() {
        if (textWidth < 0) {
            measureText();
            // 14x14 is used until a font can be measured.
            if (textWidth < 0) return new Dimension(14, 14);
        }
        if (triangle > 0) {
            // Triangle buttons are square. For example, textHeight 12 and pad 2 give 12 + 2*(2+2)
            // = 20, so 20x20.
            int wh = textHeight + 2 * (2 + pad);
            return new Dimension(wh, wh);
        }
        // Text buttons have margins of descent + pad + 1 on each side. For example, descent 3 and
        // pad 2 give 12 extra pixels in each direction.
        int margins = 2 * (descent + pad + 1);
        return new Dimension(textWidth + margins, textHeight + margins);
    }

    /**
     * Returns true if pressing Enter, while this button has input focus, has
     * the same effect as clicking the button.
     */
    public static boolean getRespondToEnter() { return respondToEnter; }

    /**
     * Returns true if this class reports every mouse double click as 2 single
     * click events. Returns false if this class reports a double click as one
     * event.
     */
    public static boolean getTwoClicksTwoEvents() { return twoClicksTwoEvents; }

    public boolean isFocusTraversable() { return focusTraversable; }

    /**
     * Paints straight away rather than queueing a repaint. It does nothing if getGraphics returns
     * null, because paint returns early.
     */
    public void myRepaint() { Graphics g = getGraphics(); paint(g); if (g != null) g.dispose(); }

    /**
     * Forces measurement again at the next paint or size query, for use after changes that affect
     * the metrics.
     */
    public void needsToBeRecalculated() { textWidth = -1; }

    public void paint(Graphics g) {
        if (g == null) return;
        if (textWidth < 0) {
            measureText();
            if (textWidth < 0) return;
        }
        int width = getSize().width;
        int height = getSize().height;
        Color fg = getForeground();
        Color bg = getBackground();
        boolean enabled = isEnabled();

        O2.drawBox(g, 0, 0, width, height, !pressed, (pad > 0), bg);
        // A pressed button shifts its contents one pixel right and down so it looks pushed in.
        int shift = (pressed ? 1 : 0);
        if (triangle > 0) {
            // When disabled, the triangle is drawn in white here and then in a darker shade one
            // pixel up and left, for an engraved look.
            g.setColor(enabled ? fg : Color.white);
            int tw = textHeight;
            // boxX is the left x of the triangle box, which is textHeight pixels wide; boxY centres
            // it vertically.
            int boxX = 1 + (alignment == LEFT ? 2 + pad : (alignment == RIGHT ?
                width - 2 - pad - tw : (width - tw) / 2));
            int boxY = 1 + (height - textHeight) / 2;
            // With tw 12: depth=5, inset=2, length=10, so the triangle is 10 long and 5 deep, with
            // its base offset 2 into the box.
            int depth = (tw - 2) / 2, inset = (tw - 4 - depth) / 2, length = depth * 2;
            int[] xs = null, ys = null;
            if (triangle == 1) { // Down triangle.
                xs = new int[] { shift + boxX, shift + boxX + length, shift + boxX + depth };
                ys = new int[] { shift + boxY + inset, shift + boxY + inset,
                    shift + boxY + depth + inset };
            } else if (triangle == 2) { // Left triangle.
                xs = new int[] { shift + boxX + inset, shift + boxX + depth + inset,
                    shift + boxX + depth + inset };
                ys = new int[] { shift + boxY + depth, shift + boxY, shift + boxY + length };
            } else if (triangle == 3) { // Right triangle.
                xs = new int[] { shift + boxX + inset, shift + boxX + depth + inset,
                    shift + boxX + inset };
                ys = new int[] { shift + boxY, shift + boxY + depth, shift + boxY + length };
            } else if (triangle == 4) { // Up triangle.
                xs = new int[] { shift + boxX, shift + boxX + depth, shift + boxX + length };
                ys = new int[] { shift + boxY + depth + inset, shift + boxY + inset,
                    shift + boxY + depth + inset };
            }
            g.fillPolygon(xs, ys, 3);
            g.drawPolygon(xs, ys, 3);
            if (!enabled) {
                // Moving every vertex by -1 draws the dark copy over the white one, leaving a
                // white edge at the bottom right.
                for (int i = 0; i < 3; i++) { xs[i]--; ys[i]--; }
                g.setColor(bg.darker());
                g.fillPolygon(xs, ys, 3);
                g.drawPolygon(xs, ys, 3);
            }
        } else {
            g.setFont(getFont());

            O2.drawString(g, label, shift + (alignment == LEFT ? descent + pad + 1 :
                (alignment == RIGHT ? width - descent - textWidth - pad - 1 :
                    (width - textWidth) / 2)), shift + (height + textHeight) / 2,
                enabled, bg, fg);
        }
        // The focus ring sits 2 pixels inside the border.
        if (hasFocus) O2.drawDottedRect(g, 2, 2, width - 5, height - 5);
    }

    protected void processActionEvent(ActionEvent e) {
        if (actionListener != null &&
                e.getID() == ActionEvent.ACTION_PERFORMED)
            actionListener.actionPerformed(e);
    }

    protected void processEvent(AWTEvent e) {
        // ActionEvents are handled locally because Component.processEvent does not send them to
        // action listeners.
        if (e instanceof ActionEvent) processActionEvent((ActionEvent) e);
        else super.processEvent(e);
    }

    public void processFocusEvent(FocusEvent e) {
        int id = e.getID();
        if (id == FocusEvent.FOCUS_GAINED) {
            if (!hasFocus) {
                hasFocus = true;
                myRepaint();
            }
        } else if (id == FocusEvent.FOCUS_LOST) {
            if (hasFocus) {
                hasFocus = false;
                myRepaint();
            }
        }
        super.processFocusEvent(e);
    }

    public void processKeyEvent(KeyEvent e) {
        // A disabled button skips super, so its key listeners get nothing.
        if (!isEnabled()) return;
        if (respondToEnter &&
            e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (e.getID() == KeyEvent.KEY_PRESSED && !pressed) {
                // Enter can press the button without focus, and the button then takes focus.
                if (!hasFocus) requestFocus();
                pressed = true;
                myRepaint();
            }
            // The release fires even when no matching press was seen, for example after focus
            // moved while Enter was held.
            if (e.getID() == KeyEvent.KEY_RELEASED) {
                pressed = false;
                myRepaint();
                fireAction();
            }
        }
        super.processKeyEvent(e);
    }

    public void processMouseEvent(MouseEvent e) {
        // A disabled button passes no mouse events on to listeners.
        if (!isEnabled()) return;
        int id = e.getID();
        if (id == MouseEvent.MOUSE_PRESSED) {
            // Only the primary button presses; middle and right clicks are ignored.
            if ((e.getModifiers() & MouseEvent.BUTTON2_MASK) == 0 &&
                (e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0 &&
                !pressed) {
                pressed = true;
                myRepaint();
                if (!hasFocus) requestFocus();
            }
        } else if (id == MouseEvent.MOUSE_RELEASED) {
            if ((e.getModifiers() & MouseEvent.BUTTON2_MASK) == 0 &&
                (e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0 &&
                pressed) {
                pressed = false;
                myRepaint();
                if ((e.getModifiers() & MouseEvent.BUTTON2_MASK) == 0 &&
                    (e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)
                    fireAction();
            }
        } else if (id == MouseEvent.MOUSE_EXITED) {
            // Leaving the button while pressed cancels the click, so releasing outside it fires
            // nothing.
            if (pressed) {
                pressed = false;
                myRepaint();
            }
        }
        super.processMouseEvent(e);
    }

    public void processMouseMotionEvent(MouseEvent e) {
        if (!isEnabled()) return;
        super.processMouseMotionEvent(e);
    }

    /**
     * Removes the specified ActionListener so that it no longer receives action
     * events from this button. Action events occur when the button is pressed.
     */
    public void removeActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    /**
     * Sets the command name of the action event fired by this button. The
     * command string of the event can be read with getActionCommand(). The
     * default command string is the button label.
     */
    public void setActionCommand(String cmd) { actionCommand = cmd; }

    /**
     * Sets the alignment of this button to the specified argument. The value
     * can be one of LEFT, CENTER or RIGHT.
     */
    public void setAlignment(int alignment) {
        int a = alignment == LEFT ? LEFT : (alignment == RIGHT ? RIGHT : CENTER);
        if (a != this.alignment) {
            this.alignment = a;
            myRepaint();
        }
    }

    public void setEnabled(boolean b) {
        if (b != isEnabled()) {
            super.setEnabled(b);
            pressed = false;
            myRepaint();
        }
    }

    public void setFocusTraversable(boolean b) { focusTraversable = b; }

    public void setFont(Font f) {
        // This compares references, so an equal but different Font object still resets the
        // measurement.
        if (f != getFont()) {
            textWidth = -1;
            super.setFont(f);
            myRepaint();
        }
    }

    public void setForeground(Color c) {
        if (c != getForeground()) {
            super.setForeground(c);
            myRepaint();
        }
    }

    public void setLabel(String label) {
        // Throws NullPointerException when label is null; the constructor also needs a non-null
        // label.
        if (!label.equals(this.label)) {
            textWidth = -1;
            this.label = label;
            updateTriangle();
            myRepaint();
        }
    }

    private void updateTriangle() {
        // Only the exact entity strings become triangles; any other label starting with '&' is
        // drawn as plain text.
        if (label.length() != 0 && label.charAt(0) == '&') {
            triangle = (label.equals(DOWN_TRIANGLE) ? 1 :
                (label.equals(LEFT_TRIANGLE) ? 2 :
                (label.equals(RIGHT_TRIANGLE) ? 3 :
                (label.equals(UP_TRIANGLE) ? 4 : 0))));
        } else {
            triangle = 0;
        }
    }

    public void setPad(int pad) {
        int p = O2.validatePad(pad);
        if (this.pad != p) {
            this.pad = p;
            myRepaint();
        }
    }

    public static void setRespondToEnter(boolean b) { respondToEnter = b; }

    /**
     * Causes this class to report every mouse double click as 2 single
     * clicks or not. If not, a double click will be reported as one action
     * event.
     */
    public static void setTwoClicksTwoEvents(boolean b) {
        twoClicksTwoEvents = b;
    }

    /**
     * Paints directly without clearing first; drawBox covers the whole area.
     */
    public void update(Graphics g) { paint(g); }
}
