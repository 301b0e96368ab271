package horst.webwindow;

import horst.webwindow.event.FormListener;
import horst.webwindow.event.LinkEvent;
import horst.webwindow.event.LinkListener;
import horst.webwindow.event.StatusListener;
import horst.webwindow.parser.CharBuffer;
import horst.webwindow.threads.ThreadPool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Shows one HTML document. A DocBuilder turns the page into a tree of views, which the pane lays
 * out at the width of its window and paints; child components (form controls, applets, frames)
 * are placed by their views. Pages from a URL load on the pane's own thread, a page from a Reader
 * on the caller's. The pane follows links and selects text with the mouse, and tells its link,
 * status and form listeners what it does.
 */
public class HTMLPane extends JComponent implements MouseListener, MouseMotionListener
{
    /** Images shared by all panes, keyed by their URL. */
    static ImageCache m_imageCache = new ImageCache();

    protected HTMLPaneProps m_props;
    protected Document m_doc;
    protected View m_rootView;
    protected Vector m_floaters;
    protected Vector m_forms;
    protected LayoutInfo m_layoutInfo;
    protected ElementGroup m_focusElementGroup;

    DocBuilder m_builder;
    KeyHandler m_keyHandler;
    HistoryManager m_history;
    ThreadPool m_loader;
    Vector m_linkListeners = new Vector();
    Vector m_statusListeners = new Vector();
    Vector m_formListeners = new Vector();
    boolean m_renderWhileParsing;
    // the page shown, and whether a build is under way (the layout is then redone on request)
    URL m_url;
    boolean m_building;
    // width of the last layout, -1 before the first one
    int m_layoutWidth = -1;
    // the mouse: the link under the pointer, the tooltip shown, where a drag selection started
    String m_hoverLink;
    ToolTip m_toolTip = new ToolTip();
    int m_selectAnchor = -1;

    protected HTMLPane(boolean useSwing)
    {
        UtilBase.initialize();
        m_props = new HTMLPaneProps();
        m_props.useSwing = useSwing;
        m_floaters = new Vector();
        m_forms = new Vector();
        m_layoutInfo = new LayoutInfo();
        m_history = new HistoryManager();
        m_builder = new DocBuilder(this);
        m_keyHandler = new KeyHandler(this);
        m_loader = new ThreadPool(1);

        setLayout(null);
        setFocusable(true);
        // Tab moves the link focus; KeyHandler passes the focus on after the last link
        setFocusTraversalKeysEnabled(false);
        addMouseListener(this);
        addMouseMotionListener(this);
    }


    /**
     * Loads the page on the pane's loading thread. Errors are reported as status event 8 and
     * leave the current page.
     */
    public void loadPage(URL url)
    {
        loadPage(url, false);
    }


    /**
     * Like loadPage(URL); with addToHistory the URL is recorded in the history once it is shown.
     * A URL that only names another anchor of the page shown scrolls to it.
     */
    public void loadPage(final URL url, final boolean addToHistory)
    {
        if (m_doc != null && url != null && url.getRef() != null
            && UtilBase.stripFragment(url).equals(UtilBase.stripFragment(m_url)))
        {
            m_url = url;
            scrollToAnchor(url.getRef());
            if (addToHistory)
                m_history.add(url);
            return;
        }
        m_loader.run(new Runnable()
        {
            public void run()
            {
                load(url, addToHistory);
            }
        });
    }


    /**
     * Builds the page read from reader on the caller's thread; relative URLs resolve against
     * url.
     */
    public void loadPage(Reader reader, URL url) throws IOException
    {
        unLoadPage();
        m_building = true;
        try
        {
            m_builder.build(reader, url);
        }
        finally
        {
            m_building = false;
        }
        pageBuilt(url);
    }


    /**
     * Shows the text at url as preformatted text.
     */
    public void loadTextFile(URL url) throws IOException
    {
        CharBuffer text = new CharBuffer();
        UtilBase.loadTextContent(getSecurityHandler().openConnection(url), text);
        String html = text.toString().replace("&", "&amp;").replace("<", "&lt;");
        loadPage(new StringReader("<pre>" + html + "</pre>"), url);
    }


    /**
     * Shows the image at url as the whole page.
     */
    public void loadImage(URL url) throws IOException
    {
        String src = url.toString().replace("&", "&amp;").replace("\"", "&quot;");
        loadPage(new StringReader("<img src=\"" + src + "\">"), url);
    }


    private void load(URL url, boolean addToHistory)
    {
        Document before = m_builder.m_doc;
        m_building = true;
        try
        {
            m_builder.build(url, m_props.charset);
            m_building = false;
            // build leaves the old document when a listener vetoed the content type; an image or
            // a text file has already been shown by loadImage or loadTextFile
            if (m_builder.m_doc != before)
            {
                if (m_builder.m_doc != m_doc)
                    pageBuilt(url);
                if (addToHistory)
                    m_history.add(url);
            }
        }
        catch (Exception e)
        {
            fireStatusEvent(8, e.getMessage() != null ? e.getMessage() : e.toString());
        }
        finally
        {
            m_building = false;
        }
    }


    /**
     * Lays the new page out, loads its images and applets, then takes the builder's document,
     * scrolls to the anchor the URL names (else to the top) and follows a meta refresh.
     */
    private void pageBuilt(URL url)
    {
        m_url = url;
        forceLayout();
        if (m_rootView != null)
            m_rootView.loadResources();
        m_doc = m_builder.m_doc;
        forceLayout();

        WebWindow window = getWebWindow();
        if (url != null && url.getRef() != null)
            scrollToAnchor(url.getRef());
        else if (window != null)
            window.scrollToTop();

        if (m_doc.documentURL != null)
            loadPage(m_doc.documentURL);
    }


    private void scrollToAnchor(String name)
    {
        WebWindow window = getWebWindow();
        Element anchor = m_doc.getAnchor(name);
        View view = (anchor != null && m_rootView != null) ? m_rootView.elementToView(anchor) : null;
        if (window != null && view != null)
            window.scrollTo(0, (int) (view.getBounds().y * getZoom()));
    }


    /**
     * Drops the page shown: its views go back to the builder's pools (stopping its applets), and
     * its components, forms, floaters, focus and selection go.
     */
    void unLoadPage()
    {
        View oldRoot;
        synchronized (getTreeLock())
        {
            oldRoot = m_rootView;
            m_rootView = null;
            m_doc = null;
            clearFocus();
            m_floaters.removeAllElements();
            removeAll();
        }
        for (int i = 0; i < m_forms.size(); i++)
            ((Form) m_forms.elementAt(i)).dereference();
        m_forms.removeAllElements();
        if (oldRoot != null)
            m_builder.recycle(oldRoot);
        m_layoutWidth = -1;
    }


    /**
     * Lays the document out again at the current width and shows the result. The layout runs on
     * the event thread, where form controls take their own locks before the tree lock.
     */
    void forceLayout()
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            try
            {
                SwingUtilities.invokeAndWait(this::forceLayout);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            catch (InvocationTargetException e)
            {
                throw new RuntimeException(e.getCause());
            }
            return;
        }
        if (m_rootView == null)
            return;
        layoutViews(currentLayoutWidth(), m_layoutInfo.bPaginate);
        WebWindow window = getWebWindow();
        if (window != null)
        {
            window.invalidate();
            window.validate();
        }
        // the viewport paints the page over all its area, beyond the pane's own box
        (window != null ? window.getViewport() : this).repaint();
    }


    /**
     * Lays the root view out at width, with page breaks when paginate is set.
     */
    void layoutViews(int width, boolean paginate)
    {
        synchronized (getTreeLock())
        {
            View root = m_rootView;
            if (root == null)
                return;
            m_floaters.removeAllElements();
            m_layoutInfo.clear();
            m_layoutInfo.bPaginate = paginate;
            root.layout(m_props.leftMargin, m_props.topMargin, width, m_layoutInfo);
            m_layoutWidth = width;
        }
    }


    /**
     * While paginated the width stays; otherwise it is the window's width (autoWrap) or the
     * configured layoutWidth.
     */
    private int currentLayoutWidth()
    {
        if (m_layoutInfo.bPaginate && m_layoutWidth > 0)
            return m_layoutWidth;
        if (m_props.autoWrap)
        {
            int width = (int) (getViewportSize().width / getZoom()) - m_props.leftMargin;
            if (width > 0)
                return width;
        }
        return m_props.layoutWidth;
    }


    /**
     * Breaks the layout into pages pageHeight high and returns their number.
     */
    int paginate(int pageWidth, int pageHeight)
    {
        m_layoutInfo.pageWidth = pageWidth;
        m_layoutInfo.pageHeight = pageHeight;
        layoutViews(m_layoutWidth > 0 ? m_layoutWidth : pageWidth, true);
        int step = pageHeight + m_layoutInfo.pageBreakHeight;
        return Math.max(1, (getPageSize().height + m_layoutInfo.pageBreakHeight + step - 1) / step);
    }


    void removePagination()
    {
        m_layoutInfo.bPaginate = false;
        forceLayout();
    }


    boolean isPaginated()
    {
        return m_layoutInfo.bPaginate;
    }


    /**
     * The size of the laid-out document, unzoomed.
     */
    public Dimension getPageSize()
    {
        Rectangle size = new Rectangle();
        if (m_rootView != null)
            size.add(m_rootView.getBounds());
        for (int i = 0; i < m_floaters.size(); i++)
            size.add(((View) m_floaters.elementAt(i)).getBounds());
        return new Dimension(size.x + size.width, size.y + size.height);
    }


    /**
     * The document size times the zoom. A changed window width (or a page being built) lays the
     * document out again first.
     */
    public Dimension getPreferredSize()
    {
        if (m_rootView == null)
            return new Dimension(0, 0);
        int width = currentLayoutWidth();
        if (width != m_layoutWidth || m_building)
            layoutViews(width, m_layoutInfo.bPaginate);
        Dimension size = getPageSize();
        return new Dimension((int) Math.ceil(size.width * getZoom()), (int) Math.ceil(size.height * getZoom()));
    }


    /**
     * The visible size of the window the pane scrolls in, used by framesets.
     */
    Dimension getViewportSize()
    {
        WebWindow window = getWebWindow();
        return new Dimension(window != null ? window.getViewport().getExtentSize() : getSize());
    }


    public void paint(Graphics g)
    {
        Dimension size = getSize();
        g.setColor(getBackground());
        g.fillRect(0, 0, size.width, size.height);
        View root = m_rootView;
        if (root != null)
        {
            Rectangle clip = g.getClipBounds();
            root.paint(g, clip != null ? clip : new Rectangle(size));
            // the floater at index 0 ends up on top
            for (int i = m_floaters.size() - 1; i >= 0; i--)
            {
                View floater = (View) m_floaters.elementAt(i);
                floater.paint(g, floater.getBounds());
            }
        }
        super.paint(g);
    }


    /**
     * Unmarks the link group that has the keyboard focus.
     */
    void clearFocus()
    {
        if (m_focusElementGroup != null)
        {
            m_focusElementGroup.setFocus(false);
            m_focusElementGroup = null;
        }
    }


    /**
     * The model offset of the first occurrence of text after offset after, or -1.
     */
    public int findPosition(String text, int after)
    {
        if (m_doc == null || text == null || text.length() == 0)
            return -1;
        return m_doc.getTextBuffer().toString().indexOf(text, after + 1);
    }


    /**
     * The enclosing WebWindow, or null while the pane is in none.
     */
    public WebWindow getWebWindow()
    {
        Component c = getParent();
        while (c != null && !(c instanceof WebWindowBase))
            c = c.getParent();
        return (c instanceof WebWindow) ? (WebWindow) c : null;
    }


    /**
     * Creates the window of a frame; the flag is the one this pane was built with.
     */
    protected WebWindow createFrame(boolean useSwing)
    {
        return new WebWindow(useSwing);
    }


    /**
     * The pane a link target names: _self, _parent, _top or the name of a frame anywhere in the
     * top frameset. Null when nothing matches.
     */
    public HTMLPane getFrame(String name)
    {
        if (name == null)
            return null;
        if (name.equalsIgnoreCase("_self"))
            return this;
        HTMLPane parent = parentPane(this);
        if (name.equalsIgnoreCase("_parent"))
            return parent != null ? parent : this;
        HTMLPane top = this;
        while (top.m_props.isFrame && parentPane(top) != null)
            top = parentPane(top);
        if (name.equalsIgnoreCase("_top"))
            return top;
        return findFrame(top, name);
    }


    private static HTMLPane parentPane(Component pane)
    {
        Component c = pane.getParent();
        while (c != null && !(c instanceof HTMLPane))
            c = c.getParent();
        return (HTMLPane) c;
    }


    private static HTMLPane findFrame(Container container, String name)
    {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof HTMLPane && name.equals(((HTMLPane) children[i]).m_props.frameName))
                return (HTMLPane) children[i];
            if (children[i] instanceof Container)
            {
                HTMLPane found = findFrame((Container) children[i], name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }


    public Document getDocument()
    {
        return m_doc;
    }


    public HistoryManager getHistoryManager()
    {
        return m_history;
    }


    public double getZoom()
    {
        return m_props.zoom;
    }


    public void setZoom(double zoom)
    {
        m_props.zoom = zoom;
        forceLayout();
    }


    public boolean getLoadImages()
    {
        return m_props.showImages;
    }


    public void setLoadImages(boolean loadImages)
    {
        m_props.showImages = loadImages;
    }


    public boolean getLoadApplets()
    {
        return m_props.enableJava;
    }


    public void setLoadApplets(boolean loadApplets)
    {
        m_props.enableJava = loadApplets;
    }


    public boolean getRenderWhileParsing()
    {
        return m_renderWhileParsing;
    }


    public void setRenderWhileParsing(boolean renderWhileParsing)
    {
        m_renderWhileParsing = renderWhileParsing;
    }


    public SecurityHandler getSecurityHandler()
    {
        return m_props.securityHandler;
    }


    public void setSecurityHandler(SecurityHandler handler)
    {
        m_props.securityHandler = handler;
    }


    public void addLinkListener(LinkListener l)
    {
        m_linkListeners.addElement(l);
    }


    public void removeLinkListener(LinkListener l)
    {
        m_linkListeners.removeElement(l);
    }


    public void addStatusListener(StatusListener l)
    {
        m_statusListeners.addElement(l);
    }


    public void removeStatusListener(StatusListener l)
    {
        m_statusListeners.removeElement(l);
    }


    public void addFormListener(FormListener l)
    {
        m_formListeners.addElement(l);
    }


    public void removeFormListener(FormListener l)
    {
        m_formListeners.removeElement(l);
    }


    /**
     * Every listener is told; false when any of them returned false.
     */
    public boolean fireLinkClicked(LinkEvent e)
    {
        boolean proceed = true;
        Object[] listeners = m_linkListeners.toArray();
        for (int i = 0; i < listeners.length; i++)
            proceed &= ((LinkListener) listeners[i]).linkClicked(e);
        return proceed;
    }


    public boolean fireStatusEvent(int id, Object arg)
    {
        boolean proceed = true;
        Object[] listeners = m_statusListeners.toArray();
        for (int i = 0; i < listeners.length; i++)
            proceed &= ((StatusListener) listeners[i]).statusChanged(id, arg);
        return proceed;
    }


    public boolean fireFormEvent(int id, Form form, URL url, String data)
    {
        boolean proceed = true;
        Object[] listeners = m_formListeners.toArray();
        for (int i = 0; i < listeners.length; i++)
            proceed &= ((FormListener) listeners[i]).formSubmitted(id, form, url, data);
        return proceed;
    }


    /**
     * Lets go of the page, the builder, the key handler, the loading thread and the listeners.
     */
    public void dereference()
    {
        unLoadPage();
        m_loader.dereference();
        m_keyHandler.dereference();
        m_builder.dereference();
        m_layoutInfo.dereference();
        removeMouseListener(this);
        removeMouseMotionListener(this);
        m_linkListeners.removeAllElements();
        m_statusListeners.removeAllElements();
        m_formListeners.removeAllElements();
        m_history.clear();
        m_loader = null;
        m_keyHandler = null;
        m_builder = null;
    }


    /**
     * The point of a mouse event in unzoomed pane coordinates; events from embedded form controls
     * come in their own coordinates.
     */
    private Point modelPoint(MouseEvent e)
    {
        Point p = e.getPoint();
        if (e.getSource() != this)
            p = SwingUtilities.convertPoint((Component) e.getSource(), p, this);
        return new Point((int) (p.x / getZoom()), (int) (p.y / getZoom()));
    }


    private ModelInfo modelInfoAt(Point p)
    {
        View root = m_rootView;
        return (root != null && m_doc != null) ? root.viewToModel(p.x, p.y) : null;
    }


    /**
     * The URL a click at p follows: the link of the view, or for an image map the href of the
     * area under p (an ismap image sends the point to its link). Null when there is none.
     */
    private URL linkAt(ModelInfo info, Point p)
    {
        String href = null;
        if (info != null && info.isImageMap())
        {
            ImageView image = (ImageView) info.view;
            int x = p.x - image.getBounds().x - image.m_insets.left - image.border;
            int y = p.y - image.getBounds().y - image.m_insets.top - image.border;
            String map = info.getMapName();
            if (map == null && info.m_href != null)
                href = info.m_href + "?" + x + "," + y;
            for (int i = 0; map != null && i < m_doc.sources.size(); i++)
            {
                Element mapElement = (Element) m_doc.sources.elementAt(i);
                if (map.substring(map.startsWith("#") ? 1 : 0).equalsIgnoreCase((String) mapElement.getAttribute("name")))
                    href = areaLink(mapElement, x, y);
            }
        }
        else if (info != null && info.isLink())
            href = info.m_href;
        return href != null ? Util.getURL(m_doc.getBaseURL(), href) : null;
    }


    /**
     * The href of the first area inside element whose shape holds (x, y).
     */
    private static String areaLink(Element element, int x, int y)
    {
        for (int i = 0; i < element.getElementCount(); i++)
        {
            Element child = element.getElementAt(i);
            String coords = (String) child.getAttribute("coords");
            if (child.getType() == 50 && coords != null
                && UtilBase.createShape((String) child.getAttribute("shape"), coords).contains(x, y))
                return (String) child.getAttribute("href");
            String href = areaLink(child, x, y);
            if (href != null)
                return href;
        }
        return null;
    }


    /**
     * The model offset of the character under p, or -1 when p is on no text.
     */
    private int textPositionAt(Point p)
    {
        ModelInfo info = modelInfoAt(p);
        return (info != null && info.view instanceof TextView) ? ((TextView) info.view).computeModelPosition(p.x, p.y) : -1;
    }


    /**
     * A click on a link (or an image map area) loads it into the frame its target names, or into
     * this pane, unless a link listener says no.
     */
    public void mouseClicked(MouseEvent e)
    {
        if (!SwingUtilities.isLeftMouseButton(e))
            return;
        Point p = modelPoint(e);
        ModelInfo info = modelInfoAt(p);
        URL url = linkAt(info, p);
        if (url != null && fireLinkClicked(new LinkEvent(this, url.toString())))
        {
            HTMLPane pane = getFrame(info.m_target != null ? info.m_target : m_props.target);
            (pane != null ? pane : this).loadPage(url, true);
        }
    }


    public void mouseEntered(MouseEvent e)
    {
    }


    /**
     * Leaving the pane ends the hover state.
     */
    public void mouseExited(MouseEvent e)
    {
        hover(null, null, e);
    }


    /**
     * A press takes the focus, clears the selection and marks where a drag selection starts.
     */
    public void mousePressed(MouseEvent e)
    {
        requestFocus();
        if (m_doc == null)
            return;
        if (m_doc.isTextSelected())
        {
            m_doc.deSelectText();
            repaint();
        }
        m_selectAnchor = textPositionAt(modelPoint(e));
    }


    public void mouseReleased(MouseEvent e)
    {
    }


    /**
     * Dragging over text selects from the press to the pointer.
     */
    public void mouseDragged(MouseEvent e)
    {
        int pos = textPositionAt(modelPoint(e));
        if (e.getSource() == this && m_selectAnchor != -1 && pos != -1)
        {
            m_doc.selectionStart = Math.min(m_selectAnchor, pos);
            m_doc.selectionEnd = Math.max(m_selectAnchor, pos);
            repaint();
        }
    }


    public void mouseMoved(MouseEvent e)
    {
        Point p = modelPoint(e);
        ModelInfo info = modelInfoAt(p);
        hover(linkAt(info, p), info != null ? info.getToolTipText() : null, e);
    }


    /**
     * Over a link the hand cursor shows and status event 8 carries its URL; off it the default
     * cursor and an empty status. A view's tooltip text shows in the tooltip.
     */
    private void hover(URL link, String tip, MouseEvent e)
    {
        String linkText = link != null ? link.toString() : null;
        if (linkText == null ? m_hoverLink != null : !linkText.equals(m_hoverLink))
        {
            m_hoverLink = linkText;
            setCursor(Cursor.getPredefinedCursor(link != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
            fireStatusEvent(8, link != null ? linkText : "");
        }
        if (m_toolTip.getParent() != null && (tip == null || !tip.equals(m_toolTip.text)))
            m_toolTip.hideTip();
        if (tip != null && tip.length() > 0 && m_toolTip.getParent() == null && isShowing())
        {
            m_toolTip.setText(tip);
            m_toolTip.show(this, e.getXOnScreen() + 10, e.getYOnScreen() + 20);
        }
    }
}
