package horst.webwindow;

import horst.webwindow.scrollpane.HScrollPane;
import horst.webwindow.scrollpane.Viewport;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class WebWindowBase extends HScrollPane implements MouseListener
{
    protected HTMLPane    m_pane;
    protected PopupMenu   m_popup;
    protected String      m_findText = "";
    protected int         m_lastFindPos = 0;


    public WebWindowBase(boolean useSwing)
    {
        this(useSwing, new Scrollbar(Scrollbar.HORIZONTAL), new Scrollbar(Scrollbar.VERTICAL));
    }


    public WebWindowBase(boolean useSwing, Adjustable horzAdj, Adjustable vertAdj)
    {
       super(horzAdj, vertAdj);
       m_pane = createHTMLPane(useSwing);
       m_pane.addMouseListener(this);
       
       Viewport vp = new Viewport();
       vp.setView(m_pane);
       setViewport(vp);
       vp.addMouseListener(this);
       
       setBackground(Color.white);
    }


    /**
     * Create an HTMLPane. This gives subclasses the chance to choose
     * a different HTMLPane implementation.
     */
    protected HTMLPane createHTMLPane(boolean useSwing)
    {
        return new HTMLRenderer(useSwing);
    }


    protected void dereference()
    {
        getViewport().removeMouseListener(this);
        m_popup = null;

        if (m_pane != null)
        {
            m_pane.removeMouseListener(this);
            m_pane.dereference();
            m_pane = null;
        }
        super.dereference();
    }


    public void finalize()
    {
        System.out.println("WebWindow dereference");
        dereference();
    }


    /**
     * To find a text string and select it, is necessary to use this method
     * with the desired string as parameter. With findNext() and findPrevious()
     * you can iterate on all occurences of this string.
     * @param searchText    the text string that should be found
     * @return returns the index of the first character of the found word
     */
    public int find(String searchText)
    {
        int pos = m_pane.findPosition(searchText, -1);
        if (pos > -1)
        {
            m_lastFindPos = pos;
            m_findText = searchText;

            highlightText(pos);
        }

        return pos;
    }


    /**Jump to the next text occurrence by the find()-Method
      * @return returns the index of the first character of the found word
     */
    public int findNext()
    {
        int pos = m_pane.findPosition(m_findText, m_lastFindPos);
        if (pos > m_lastFindPos && pos != -1)
        {
            m_lastFindPos = pos;
            highlightText(pos);
        }
        return pos;
    }


    /**Jump to the previous text occurrence by the find()-Method
     * @return returns the index of the first character of the found word
     */
    public int findPrevious()
    {
        int lastPos = -1;
        int pos = m_pane.findPosition(m_findText, -1);

        while (pos > -1 && pos < m_lastFindPos)
        {
            lastPos = pos;
            pos = m_pane.findPosition(m_findText, lastPos);
        }

        if (lastPos != -1)
        {
            highlightText(lastPos);
            m_lastFindPos = lastPos;
        }
        return lastPos;
    }


    public HTMLPane getHTMLPane()
    {
        return m_pane;
    }


    protected void highlightText(int pos)
    {
        View rowView = m_pane.m_rootView.modelToView(pos);
        if (rowView != null)
        {
            m_pane.m_doc.selectionStart = pos;
            m_pane.m_doc.selectionEnd = pos + m_findText.length() - 1;

            // if the word is visible, only repaint it
            Rectangle rowRect = rowView.getBounds();
            Rectangle viewRect = getViewport().getViewRect();
            if (viewRect.x <= rowRect.x && viewRect.y <= rowRect.y &&
                viewRect.x+viewRect.width >= rowRect.x+rowRect.width &&
                viewRect.y+viewRect.height >= rowRect.y+rowRect.height)
            {
                repaint();
            }
            else // not visible -> scroll to the highlighted text
            {
                scrollToPosition(pos);
            }
        }
    }


    // The mouseListener methods
    public void mouseClicked(MouseEvent e)  {}
    public void mouseEntered(MouseEvent e)  {}
    public void mouseExited(MouseEvent e)   {}
    // The popup trigger is the press on some platforms (X11, macOS), the release on others.
    public void mousePressed(MouseEvent e)  { mouseReleased(e); }
    public void mouseReleased(MouseEvent e)
    {
        if (m_popup != null && e.isPopupTrigger())
        {
            if (e.getSource() == m_pane)
            {
                // have to transform coordinates for placing
                // popup at the correct position 
                Point p = getViewport().getViewPosition();
                int x = e.getX() - p.x;
                int y = e.getY() - p.y;
                m_popup.show(this, x, y);
            }
            else if (e.getSource() == getViewport())
            {
                m_popup.show(this, e.getX(), e.getY());
            }
        }
    }


    public void scrollToPosition(int pos)
    {
        if (m_pane.m_rootView != null)
        {
            View rowView = m_pane.m_rootView.modelToView(pos);
            if (rowView != null)
            {
               Rectangle rowRect = rowView.getBounds();
               if (rowRect != null)
               {
                  Rectangle viewRect = getViewport().getViewRect();
                  if (rowRect.y+rowRect.height >= viewRect.y+viewRect.height)
                      rowRect.y += rowRect.height + 10;
                  else if (rowRect.y <= viewRect.y)
                      rowRect.y -= 5;

                  getViewport().scrollRectToVisible(rowRect);
                  m_pane.forceLayout();
               }
            }
        }
    }


    // Package-internal access to the scroll pane's scrolling policy,
    // without updating the pane's properties
    void applyScrollingPolicy(int hs, int vs)
    {
        super.setScrollingPolicy(hs, vs);
    }


    public void setPopupMenu(PopupMenu popupMenu)
    {
        if (m_popup != null)
            remove(m_popup);

        m_popup = popupMenu;

        if (m_popup != null)
            add(m_popup);
    }


    public void setScrollingPolicy(int hs, int vs)
    {
        super.setScrollingPolicy(hs, vs);

        m_pane.m_props.vPolicy = vs;
        m_pane.m_props.hPolicy = hs;
    }

}
