/*
 * Turns the callbacks of an HTMLParser into a tree of views rooted at m_pane.m_rootView, and a
 * StyledDocument that holds the page text, link groups, style rules and form controls. A build
 * method resets the shared state, registers this object as the parser's callback, parses, then
 * empties the reuse pools and initialises the root view. During the parse, viewStack holds the
 * open block views, and its top is the parent of each new view. textAttsStack holds the inherited
 * text attributes that new views copy. handleTag routes each tag to character, block or leaf
 * handling, and handleContent turns text runs into text views or buffers them.
 */
package horst.webwindow;

import horst.webwindow.controls.HCheckbox;
import horst.webwindow.controls.HChoice;
import horst.webwindow.controls.HChoiceModel;
import horst.webwindow.controls.HList;
import horst.webwindow.controls.HListModel;
import horst.webwindow.controls.HTextField;
import horst.webwindow.controls.ImageButton;
import horst.webwindow.parser.ChangedCharSetException;
import horst.webwindow.parser.CharBuffer;
import horst.webwindow.parser.HTMLDefs;
import horst.webwindow.parser.HTMLParser;
import horst.webwindow.parser.HTMLTags;
import horst.webwindow.parser.ParserCallback;
import horst.webwindow.parser.Tag;
import horst.webwindow.parser.TagGenerator;
import horst.webwindow.stylesheets.CSS;
import horst.webwindow.stylesheets.StyleSheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * The builder sets itself as the parser's callback during a build and clears it afterwards. Every
 * callback reads and writes the fields below, so the state belongs to whichever parse is running.
 */
public class DocBuilder implements ParserCallback {
    ViewFactory viewFactory = new ViewFactory();
    HTMLPane m_pane;
    WebWindow webWindow;
    HTMLParser parser;
    TagGenerator tagGenerator;
    ContextChecker contextChecker;
    /**
     * Offset in m_doc.text where the next text run starts. handleContent advances it by each run's
     * length, and elements created without explicit pointers start here. Each build resets it to
     * 0.
     */
    int contentOffset;
    StyledDocument m_doc;
    /**
     * Holds the open block views. The root view is pushed first, startBlockTag pushes one view per
     * accepted start tag, and endBlockTag or closeViewForTag pop them. The top is the parent of
     * every new view.
     */
    ViewStack viewStack = new ViewStack();
    /**
     * Holds the inherited TextAtts. textAttsFor and pushStyleAtts copy the top entry, or fall back
     * to defaultAtts when the stack is empty. Pushes and pops must stay paired per tag, or later
     * text inherits the wrong font or colour.
     */
    Stack textAttsStack = new Stack();
    /**
     * Set to the first view built for a type-1 start tag in the current page. refreshWhileParsing
     * does nothing until it is set, and endBlockTag refreshes only when this view is the new top.
     */
    View bodyView;
    URL baseUrl;
    /**
     * Set at each type-66 start tag; form controls created after that register with it.
     */
    Form form;
    boolean inAnchor;
    /**
     * Copied into the startOfLine flag of each TextAtts built while it is set. Type 28 start tags
     * set it and their end tags clear it.
     */
    boolean preformatted;
    /**
     * While collectingOption is set, content goes to textBuffer instead of the page. It runs from
     * a type-54 start to its end tag, the next option or the end of type 31. optionSelected holds
     * whether the start tag had a selected attribute.
     */
    boolean collectingOption;
    boolean optionSelected;
    /**
     * inScript and inTitle make handleContent drop text. Together with inIgnored and inStyle, they
     * also make handleNoBreakSpace add nothing. inStyle also routes content and comments into
     * textBuffer for the style sheet.
     */
    boolean inScript;
    boolean inTitle;
    boolean inIgnored;
    boolean inStyle;
    // the open textarea's view; its text collects in textBuffer until the end tag
    View textAreaView;
    /**
     * Shared buffer for option text, textarea text and style block text. Each of those start tags
     * clears it with setLength(0) before collecting.
     */
    CharBuffer textBuffer;
    Component hostComponent;
    Hashtable pendingStyles;
    // pools of released elements and views, reused by createElement and createView
    Vector freeElements;
    Vector freeTextViews;
    Vector freeType7Views;
    Vector freeType11Views;
    /**
     * Elements of the link being built. A type-10 or type-50 start tag commits the previous group
     * to m_doc.groups and opens a new one; a type-10 end tag commits it and sets it to null.
     */
    ElementGroup elementGroup;
    /**
     * Radio buttons created before the next type-66 end tag share this group, so selecting one
     * deselects the others. The first radio button after that end tag creates a new group.
     */
    ButtonGroup buttonGroup;
    /**
     * Shared elements that createElement returns for type 7 without attributes and for type 83.
     * recycleView skips them, so they are never pooled or dereferenced.
     */
    Element emptyElement;
    Element nbspElement;
    /**
     * Cache shared by all builders, keyed by lower-cased family, style and size. For example,
     * getFont("Serif", Font.BOLD, 14) stores and later finds the key "serif_1_14".
     */
    static Hashtable fontCache = new Hashtable();
    /**
     * The HListModel or HChoiceModel of the open type-31 control, which receives each option's
     * text; null outside one.
     */
    Object currentModel;
    /**
     * Time in milliseconds of the last refresh during parsing. With 0, the first check in
     * endBlockTag passes at once, since the current time minus 0 is far above 2000.
     */
    long lastRenderTime;

    /**
     * Creates the parser, tag generator and empty pools once. The document and the views are
     * replaced by each build.
     */
    public DocBuilder(HTMLPane m_pane) {
        lastRenderTime = 0L;
        this.m_pane = m_pane;
        webWindow = this.m_pane.getWebWindow();
        contextChecker = new ContextChecker(m_doc, this);
        tagGenerator = new HTMLTags();
        m_doc = createDocument();
        parser = new HTMLParser();
        parser.setTagGenerator(tagGenerator);
        freeElements = new Vector(100);
        freeTextViews = new Vector(100);
        freeType7Views = new Vector();
        freeType11Views = new Vector();
        elementGroup = new ElementGroup();
    }

    /**
     * Builds a page from a character stream that is already open. Unlike the URL overload, it does
     * no content-type check and does not unload the current page. It parses with charset
     * declarations ignored and restores that setting afterwards.
     */
    public void build(Reader reader, URL url) throws IOException {
        bodyView = null;
        baseUrl = url;
        m_doc = createDocument();
        textAttsStack.removeAllElements();
        viewStack.removeAllElements();
        // no link group is open when a page starts; the first anchor opens one
        elementGroup = null;
        // The root view, of type 82 and without a parent, stays at the bottom of viewStack for the
        // whole parse.
        m_pane.m_rootView = createView(null, 82, null);
        viewStack.push(m_pane.m_rootView);
        m_doc.baseURL = baseUrl;
        lastRenderTime = 0L;
        m_doc.text = new CharBuffer();
        textBuffer = new CharBuffer();
        contentOffset = 0;
        collectingOption = false;
        parser.setCallback(this);
        parser.setIgnoreCharsetSpecifications(true);
        m_pane.fireStatusEvent(1, baseUrl);
        parser.parse(reader);
        // After the parse, the callback is cleared and the pools are emptied, so views and
        // elements recycled before or during this build are not reused by a later one.
        parser.setCallback(null);
        parser.setIgnoreCharsetSpecifications(false);
        freeType11Views.removeAllElements();
        freeElements.removeAllElements();
        freeType7Views.removeAllElements();
        freeTextViews.removeAllElements();
        // Initialises the root view again once the whole tree exists, in addition to any refreshes
        // done while parsing.
        if(m_pane.m_rootView != null)
            m_pane.m_rootView.init();
    }

    public void build(URL url, String encoding)
            throws IOException {
        build(url, encoding, false);
    }

    /**
     * Loads a URL through the pane's security handler and dispatches on its content type. GIF and
     * JPEG go to loadImage and text/plain to loadTextFile. Types containing text/html or unknown,
     * or no type at all, are parsed as HTML, and any other type raises ContentTypeException. If
     * status event 7 returns false, nothing is loaded.
     */
    public void build(URL url, String encoding, boolean ignoreCharsetSpecifications)
            throws IOException {
        parser.setIgnoreCharsetSpecifications(ignoreCharsetSpecifications);
        parser.setEncoding(encoding);
        // Status event 0 is fired with the URL before connecting, and event 1 with the base URL
        // once HTML parsing starts.
        m_pane.fireStatusEvent(0, url);
        URLConnection urlconnection = m_pane.getSecurityHandler().openConnection(url);
        String contentType = urlconnection.getContentType();
        if(m_pane.fireStatusEvent(7, contentType)) {
            // Images use the connection's URL, while text files use the URL as it was given.
            if(contentType != null && (contentType.equalsIgnoreCase("image/gif") || contentType.equalsIgnoreCase("image/jpeg") || contentType.equalsIgnoreCase("image/jpg"))) {
                m_pane.loadImage(urlconnection.getURL());
                return;
            }
            if(contentType != null) {
                if(contentType.equalsIgnoreCase("text/plain")) {
                    m_pane.loadTextFile(url);
                    return;
                }
                // This is a substring test, so a value such as "text/html; charset=utf-8" passes,
                // while "application/pdf" throws.
                if(contentType.indexOf("text/html") == -1 && contentType.indexOf("unknown") == -1)
                    throw new ContentTypeException(contentType);
            }
            // The old page is unloaded only after the content type has been accepted and the
            // stream opened, so a rejected, non-HTML or unreadable URL leaves it intact.
            urlconnection.getInputStream();
            m_pane.unLoadPage();
            // From here the reset matches build(Reader), except that charset declarations follow
            // the flag set at the top of this method.
            bodyView = null;
            baseUrl = url;
            m_doc = createDocument();
            textAttsStack.removeAllElements();
            viewStack.removeAllElements();
            elementGroup = null;
            m_pane.m_rootView = createView(null, 82, null);
            viewStack.push(m_pane.m_rootView);
            m_doc.baseURL = baseUrl;
            lastRenderTime = 0L;
            m_doc.text = new CharBuffer();
            textBuffer = new CharBuffer();
            contentOffset = 0;
            collectingOption = false;
            parser.setCallback(this);
            m_pane.fireStatusEvent(1, baseUrl);
            try {
                parser.parse(urlconnection, encoding);
            }
                    catch(ChangedCharSetException changedcharsetexception) {
                        build(new URL(url.toString()), changedcharsetexception.getCharSetSpec(), true);
                        return ;
                    }
            parser.setCallback(null);
            freeType11Views.removeAllElements();
            freeElements.removeAllElements();
            freeType7Views.removeAllElements();
            freeTextViews.removeAllElements();
            if(m_pane.m_rootView != null)
                m_pane.m_rootView.init();
        }
    }

    /**
     * Commits the text of an option still being collected to the current model, and pops the
     * option's view if it is on top. It leaves collectingOption and textBuffer unchanged, and each
     * caller resets them. For example, when the first of two options has no end tag, the second
     * start tag commits the first option's text before the buffer is cleared.
     */
    private void endOptionText() {
        if(collectingOption) {
            if(!viewStack.empty() && ((View) viewStack.peek()).getElementType() == 54)
                viewStack.pop();
            // Option text that is empty adds no entry to the model.
            if(currentModel != null && textBuffer.length() > 0)
                if(currentModel instanceof HChoiceModel)
                    ((HChoiceModel) currentModel).addElement(textBuffer.toString(), optionSelected);
                else if(currentModel instanceof HListModel)
                    ((HListModel) currentModel).addElement(textBuffer.toString(), optionSelected);
        }
    }

    /**
     * Builds fresh attributes from the pane's default font and the document text colour, which a
     * type-1 start tag may have changed. Used when nothing is inherited or when a tag resets
     * inherited styling.
     */
    private final TextAtts defaultAtts() {
        TextAtts textatts = new TextAtts(getDefaultFont(), getDefaultFont());
        textatts.color = m_doc.textColor;
        textatts.startOfLine = preformatted;
        return textatts;
    }

    /**
     * Each page gets a new document with a CSS style sheet and the pane's colour settings.
     * startBlockTag may override the colours from the attributes of a type-1 tag.
     */
    StyledDocument createDocument() {
        StyledDocument styleddocument = new StyledDocument(new CSS(tagGenerator));
        styleddocument.textColor = m_pane.m_props.textColor;
        styleddocument.activeLinkColor = m_pane.m_props.activeLinkColor;
        styleddocument.linkColor = m_pane.m_props.linkColor;
        return styleddocument;
    }

    /**
     * Creates an element that starts at the current content offset with zero length.
     */
    private final Element createElement(int type, Hashtable attributes) {
        return createElement(type, attributes, contentOffset, 0);
    }

    /**
     * Returns an element for the given type. It merges style sheet rules when they are enabled,
     * reuses a pooled element if there is one, and otherwise asks the document for a new one.
     * Type-10 elements join the open link group.
     */
    private final Element createElement(int type, Hashtable attributes, int start, int length) {
        // Type 7 without attributes and type 83 return one shared instance with start -1. They
        // skip style sheet handling, so they never push text attributes.
        if(type == 7 && attributes == null) {
            if(emptyElement == null)
                emptyElement = new Element(7, null, -1, 0);
            return emptyElement;
        }
        if(type == 83) {
            if(nbspElement == null)
                nbspElement = new Element(83, null, -1, 0);
            return nbspElement;
        }
        Element element = null;
        if(m_pane.m_props.enableStyleSheets) {
            StyleSheet stylesheet = m_doc.getStyleSheet();
            Hashtable styles = stylesheet.getStyles(HTMLDefs.getName(type));
            boolean textStylePushed = false;
            if(styles != null) {
                // Only the first key that is a text style pushes the whole style table as text
                // attributes, so at most one TextAtts is pushed per element; handleTag pops
                // exactly one entry to balance it. Any other key is copied into the tag's
                // attributes only when the tag did not set it itself, so tag attributes win over
                // the style sheet. A tag without an end tag has the entry dropped again in
                // handleNonBlockTag.
                for(Enumeration enumeration = styles.keys(); enumeration.hasMoreElements(); ) {
                    String key = (String) enumeration.nextElement();
                    if(!textStylePushed && stylesheet.isTextStyle(key)) {
                        pushStyleAtts(styles);
                        textStylePushed = true;
                    } else if(!attributes.containsKey(key))
                        attributes.put(key, styles.get(key));
                }

            }
        }
        // Reuses the most recently recycled element, taken from the end of the vector so that
        // removing it shifts nothing.
        int freeCount = freeElements.size();
        if(freeCount > 0) {
            element = (Element) freeElements.elementAt(freeCount - 1);
            element.type = type;
            element.setPointers(start, length);
            freeElements.removeElementAt(freeCount - 1);
            if(attributes != null) {
                Enumeration enumeration = attributes.keys();
                do {
                    if(!enumeration.hasMoreElements())
                        break;
                    Object key = enumeration.nextElement();
                    element.attributes.put(key, attributes.get(key));
                } while(true);
            }
        } else {
            // A new element gets its own copy of the attributes, so later changes to the caller's
            // table, which may be the tag's own, do not reach the element.
            Hashtable copy = null;
            if(attributes != null) {
                copy = new Hashtable(Math.max(1, attributes.size()));
                Enumeration enumeration = attributes.keys();
                do {
                    if(!enumeration.hasMoreElements())
                        break;
                    Object key = enumeration.nextElement();
                    copy.put(key, attributes.get(key));
                } while(true);
            } else {
                copy = new Hashtable(1);
            }
            element = m_doc.createElement(type, copy, start, length);
        }
        // Has an effect only inside an anchor with an open group; see addToGroup.
        if(element.isType(10))
            addToGroup(element);
        if(form != null) {
        }
        return element;
    }

    static final Font getFont(String family, int style, int size) {
        String key = (new StringBuffer()).append(family.toLowerCase()).append("_").append(style).append("_").append(size).toString();
        Font font = (Font) fontCache.get(key);
        // A cache miss creates the font once. Later requests with the same family in any letter
        // case, the same style and the same size get the same instance.
        if(font == null) {
            font = new Font(family, style, size);
            fontCache.put(key, font);
        }
        return font;
    }

    /**
     * Creates the element first, because createElement may push a style sheet TextAtts;
     * textAttsFor then copies that new top, so the view sees its own style rules. Types 9, 7 and
     * 11 reuse the last pooled view of their type through setToNewState. All other types, and
     * those types when their pool is empty, come from viewFactory.
     */
    private final View createView(View parent, int start, int length, int type, Hashtable attributes) {
        View newView = null;
        Element element = createElement(type, attributes, start, length);
        TextAtts textatts = textAttsFor(type);
        if(type == 9 && freeTextViews.size() > 0) {
            int count = freeTextViews.size();
            newView = (View) freeTextViews.elementAt(count - 1);
            newView.setToNewState(element, parent, m_doc, textatts, m_pane);
            freeTextViews.removeElementAt(count - 1);
        } else
            if(type == 7 && freeType7Views.size() > 0) {
                int count = freeType7Views.size();
                newView = (View) freeType7Views.elementAt(count - 1);
                newView.setToNewState(element, parent, m_doc, textatts, m_pane);
                freeType7Views.removeElementAt(count - 1);
            } else
                if(type == 11 && freeType11Views.size() > 0) {
                    int count = freeType11Views.size();
                    newView = (View) freeType11Views.elementAt(count - 1);
                    newView.setToNewState(element, parent, m_doc, textatts, m_pane);
                    freeType11Views.removeElementAt(count - 1);
                } else
                    newView = viewFactory.createView(element, parent, m_doc, textatts, m_pane);
        return newView;
    }

    /**
     * Creates a zero-length view at the current content offset, as used for block and leaf tags.
     */
    private final View createView(View parent, int type, Hashtable attributes) {
        return createView(parent, contentOffset, 0, type, attributes);
    }

    /**
     * Releases the pools, the parser, the document and the pane references. After this, build
     * cannot run, since parser and m_doc are null.
     */
    public void dereference() {
        freeElements.removeAllElements();
        freeTextViews.removeAllElements();
        freeType7Views.removeAllElements();
        freeType11Views.removeAllElements();
        parser.dereference();
        parser = null;
        m_doc.dereference();
        m_doc = null;
        contextChecker.dereference();
        contextChecker = null;
        m_pane = null;
        webWindow = null;
        tagGenerator = null;
        form = null;
        hostComponent = null;
        buttonGroup = null;
    }

    /**
     * Lays out and repaints the partly built page. It does nothing until the body view exists, and
     * it records the time so that endBlockTag can keep refreshes at least 2000 ms apart.
     */
    private void refreshWhileParsing() {
        if (bodyView != null) {
            m_pane.m_rootView.init();
            Container container = m_pane.getWebWindow();
            container.invalidate();
            container.validate();
            m_pane.repaint();
            lastRenderTime = System.currentTimeMillis();
        }
    }

    /**
     * Discards the open views and text attributes and stops buffering for a textarea left open. It
     * then sets the document's base URL to baseUrl, which startingParsing may have replaced.
     */
    public void finishedParsing() {
        textAttsStack.removeAllElements();
        viewStack.removeAllElements();
        textAreaView = null;
        m_doc.baseURL = baseUrl;
    }

    private final Font getDefaultFont() {
        return m_pane.m_props.font;
    }

    private final String defaultFontFamily() {
        return m_pane.m_props.font.getFamily();
    }

    private final int defaultFontSize() {
        return m_pane.m_props.font.getSize();
    }

    /**
     * Copies the inherited top of textAttsStack, or the defaults, then applies the style sheet's
     * text rules for the tag name. A color rule replaces the colour if parseColorName accepts it,
     * and font-style italic adds italic, so a plain 12-point font becomes an italic 12-point one.
     */
    private final TextAtts textAttsFor(int type) {
        TextAtts textatts = null;
        if (!textAttsStack.empty()) {
            textatts = new TextAtts((TextAtts) textAttsStack.peek());
            textatts.startOfLine = preformatted;
        } else {
            textatts = defaultAtts();
        }
        if (m_pane.m_props.enableStyleSheets) {
            String tagName = HTMLDefs.getName(type);
            if (tagName != null) {
                StyleSheet stylesheet = m_doc.getStyleSheet();
                Hashtable styles = stylesheet.getTextStyles(tagName);
                if (styles != null) {
                    for (Enumeration enumeration = styles.keys(); enumeration.hasMoreElements();) {
                        String key = (String) enumeration.nextElement();
                        if (key.equals("color")) {
                            Color color = UtilBase.parseColorName((String) styles.get(key));
                            if (color != null) {
                                textatts.color = color;
                            }
                        } else if (key.equals("font-style") && ((String) styles.get(key)).equalsIgnoreCase("italic")) {
                            String fontName = textatts.font.getName();
                            int style = textatts.font.getStyle() | Font.ITALIC;
                            textatts.font = new Font(fontName, style, textatts.font.getSize());
                        }
                    }
                }
            }
        }
        return textatts;
    }

    /**
     * Called with isStart true on an anchor start; it also records that we are inside an anchor.
     * With isStart false it returns null and pushes nothing.
     */
    private final TextAtts anchorAtts(Tag tag, boolean isStart) {
        TextAtts textatts = null;
        inAnchor = isStart;
        if (isStart) {
            String href = (String) tag.getAttribute("href");
            textatts = textAttsFor(tag.getID());
            if (href != null) {
                // Only anchors with an href get the link colour and the underlined flag; a name-only
                // anchor keeps its inherited look.
                textatts.color = m_doc.linkColor;
                textatts.underlined = true;
                // Resolves the href against the document's base URL; if Util.getURL returns null,
                // the raw href is kept.
                URL url = Util.getURL(m_doc.baseURL, href);
                if (url != null) {
                    textatts.m_href = url.toString();
                } else {
                    textatts.m_href = href;
                }
            }
            // Records the target whether or not the anchor has an href.
            String target = (String) tag.getAttribute("target");
            if (target != null) {
                textatts.m_target = target;
            }
        }
        return textatts;
    }

    /**
     * For a type-44 start tag inside a view whose element is type 43, adds a child element without
     * any view. End tags, and start tags under any other parent, are ignored.
     */
    private void handleElementTag(Tag tag, boolean isStart) {
        if (isStart &&!viewStack.empty()) {
            Element element = ((View) viewStack.peek()).getElement();
            if (element != null && element.isType(43)) {
                element.addElement(createElement(tag.getID(), tag.getAttributesCopy()));
            }
        }
    }

    /**
     * Handles an end tag that does not match the top view, so misnested markup still closes the
     * right view.
     */
    void closeViewForTag(View view, Tag tag) {
        switch (tag.getID()) {
            // For type 1, looks for the nearest open view of type 1 or 0 and pops to it only if
            // that view is type 1.
            case 1 :
                int types[] = new int[2];
                types[0] = 1;
                types[1] = 0;
                View body = viewStack.getFirstViewType(types);
                if (body!= null && body.getElementType() == 1) {
                    viewStack.popView(body);
                }
                break;
            // For types 3, 5, 8 and 12, a type-6 view on top is closed together with the view
            // below it, when that view has the end tag's type. With [.., 8, 6] on the stack, an
            // end tag 8 pops both. Otherwise the type-6 view is pushed back and nothing closes.
            case 3 :
            case 5 :
            case 8 :
            case 12 :
                if (view.getElementType() == 6 && viewStack.size() > 1) {
                    View top = (View) viewStack.pop();
                    if (((View) viewStack.peek()).getElementType() == tag.getID()) {
                        viewStack.pop();
                    } else {
                        viewStack.push(top);
                    }
                }
                break;
            // A type-6 end tag that does not match the top view is ignored.
            case 6 :
                break;
            // Any other type closes the open view of that type that getViewType finds, if there is
            // one.
            default :
                View open = viewStack.getViewType(tag.getID());
                if (open != null) {
                    viewStack.popView(open);
                }
                break;
        }
    }

    /**
     * Runs the per-type cleanup for a block end tag. It then pops the top view if that view has
     * the tag's type, or else lets closeViewForTag find the view to close.
     */
    void endBlockTag(Tag tag) {
        View view = null;
        int type = tag.getID();
        switch (type) {
            // Commits the link's element group so the document keeps it.
            case 10 :
                if (elementGroup != null) {
                    m_doc.groups.addElement(elementGroup);
                    elementGroup = null;
                }
                break;
            // Pops the entry that startBlockTag pushed for these types.
            case 2 : // '\002'
            case 4 : // '\004'
            case 5 : // '\005'
                if (!textAttsStack.empty()) {
                    textAttsStack.pop();
                }
                break;
            case 28 : // '\034'
                preformatted = false;
                break;
            case 35 : // '#'
                inScript = false;
                break;
            case 54 : // '6'
                collectingOption = false;
                if (textBuffer.length() > 0 && currentModel != null) {
                    // The selected flag is the one read at the option's start tag.
                    boolean selected = optionSelected;
                    if (currentModel instanceof HChoiceModel) {
                        ((HChoiceModel) currentModel).addElement(textBuffer.toString(), selected);
                    } else if (currentModel instanceof HListModel) {
                        ((HListModel) currentModel).addElement(textBuffer.toString(), selected);
                    }
                }
                optionSelected = false;
                pendingStyles = null;
                break;
            case 31 : // '\037'
                // the select's end also ends a last option that has no end tag
                endOptionText();
                currentModel = null;
                collectingOption = false;
                break;
            case 66 : // 'B'
                buttonGroup = null;
                break;
            case 32 : // ' '
                // The text area gets its text, then joins the page and the form.
                if (textAreaView != null) {
                    ((TextArea) textAreaView.m_elem.getAttribute("component")).setText(textBuffer.toString());
                    ((ComponentView) textAreaView).initComponent();
                    if (form != null) {
                        form.addComponent(textAreaView.m_elem);
                    }
                    textAreaView = null;
                }
                break;
        }
        if (!viewStack.empty()) {
            view = (View) viewStack.peek();
            // On a match the view is closed. With render-while-parsing on, a refresh happens when
            // the view just closed was a direct child of the body and more than 2000 ms have
            // passed since the last refresh.
            if (view.getElementType() == type) {
                viewStack.pop();
                if (m_pane.getRenderWhileParsing() && !viewStack.empty()) {
                    View parent = (View) viewStack.peek();
                    if (bodyView == parent) {
                        if (System.currentTimeMillis() - lastRenderTime > 2000L) {
                            refreshWhileParsing();
                        }
                    }
                }
            } else {
                closeViewForTag(view, tag);
            }
        }
    }

    /**
     * Handles a block start tag that the context checker accepts. It sets per-type state first,
     * then adds a view as a child of the top view and pushes it, then sets up any control that
     * needs that view. An ignored tag builds nothing and pushes nothing.
     */
    void startBlockTag(Tag tag) {
        View view;
        if (contextChecker.checkContext(tag) == ContextChecker.IGNORE) {
            return;
        }
        int type = tag.getID();
        switch (type) {
            case 1 : // '\001'

                // The colour attributes of a type-1 tag update the document before its view
                // exists, so defaultAtts uses the new text colour for later text.
                Hashtable attributes = tag.getAttributes();
                if (attributes != null) {
                    m_doc.linkColor = UtilBase.colorFrom(m_doc.linkColor, "link", attributes);
                    m_doc.textColor = UtilBase.colorFrom(m_doc.textColor, "text", attributes);
                    m_doc.activeLinkColor = UtilBase.colorFrom(m_doc.activeLinkColor, "alink", attributes);
                }
                break;
            // Types 2 and 5 push plain default attributes, so inherited font and colour changes do
            // not reach their content; endBlockTag pops them.
            case 2 : // '\002'
            case 5 : // '\005'
                textAttsStack.push(defaultAtts());
                break;
            case 28 : // '\034'
                preformatted = true;
                break;
            case 35 : // '#'
                inScript = true;
                break;
            // A new option first commits any option still open, then records its selected flag and
            // clears the buffer.
            case 54 : // '6'
                endOptionText();
                collectingOption = true;
                optionSelected = tag.getAttributes().containsKey("selected");
                textBuffer.setLength(0);
                break;
            // Type 4 pushes a bold version of the default font at the default size.
            case 4 : // '\004'
                TextAtts textatts = defaultAtts();
                textatts.font = getFont(defaultFontFamily(), Font.BOLD, defaultFontSize());
                textAttsStack.push(textatts);
                break;
            case 31 : // '\037'
                textBuffer.setLength(0);
                break;
            // Each type-66 start tag opens a new Form and registers it with the pane.
            case 66 : // 'B'
                form = new Form(m_doc, tag.getAttributesCopy(), m_pane);
                m_pane.m_forms.addElement(form);
                break;
        }
        // Every accepted block tag builds a view that becomes the new top, and the first type-1
        // view becomes bodyView.
        Hashtable attributes = tag.getAttributes();
        view = null;
        if (!viewStack.empty()) {
            view = (View) viewStack.peek();
        }
        View newView = createView(view, type, attributes);
        if (view!= null) {
            view.addChild(newView);
        }
        viewStack.push(newView);
        if (bodyView == null && tag.getID() == 1) {
            bodyView = newView;
        }

        switch (type) {
            // Types 50 and 10 commit any open group and start a new one that holds this view's
            // element.
            case 50 : // '2'
            case 10 : // '\n'
                if (elementGroup != null) {
                    m_doc.groups.addElement(elementGroup);
                }
                elementGroup = new ElementGroup();
                addToGroup(newView.m_elem);
                break;
            case 47 : // '/'
                m_doc.sources.addElement(newView.m_elem);
                break;
            // With multiple, the control is an HList with a black border and an HListModel, and
            // size sets the visible rows, with -1 meaning it is absent. Otherwise it is an HChoice
            // with an HChoiceModel. The component is set before initComponent, and options fill
            // currentModel until the end tag.
            case 31 : // '\037'
                JComponent jcomponent;
                if (tag.isAttributeDefined("multiple")) {
                    jcomponent = new HList();
                    jcomponent.setBorder(LineBorder.createBlackLineBorder());
                    currentModel = new HListModel();
                    int rows = UtilBase.intFrom(-1, "size", tag.getAttributes());
                    if (rows!= -1) {
                        ((HList) jcomponent).setVisibleRowCount(rows);
                    }
                } else {
                    jcomponent = new HChoice();
                    currentModel = new HChoiceModel();
                }
                newView.m_elem.setAttribute("component", jcomponent);
                ((ComponentView) newView).initComponent();
                newView.m_elem.setAttribute("model", currentModel);
                if (form != null) {
                    form.addComponent(newView.m_elem);
                }
                break;
            // The text area's component is made now, but its text, initComponent and form
            // registration wait for the end tag.
            case 32 : // ' '
                textAreaView = newView;
                textBuffer.setLength(0);
                newView.m_elem.setAttribute("component", UtilBase.createFormComponent(m_doc, tag));
                break;
            default :
                break;
        }
    }

    /**
     * Type 28 also clears the preformatted state; every character tag pops one text attribute
     * entry, if there is one.
     */
    private final void endCharacterTag(Tag tag) {
        switch (tag.getID()) {
            case 28 : // '\034'
                preformatted = false;
                // falls through: startCharacterTag pushed the monospaced atts for type 28 too
            default :
                if (!textAttsStack.empty()) {
                    textAttsStack.pop();
                }
                break;
        }
    }

    /**
     * Every character start tag pushes one TextAtts built from the inherited top, and
     * endCharacterTag pops one for each end tag, keeping the stack paired.
     */
    private final void startCharacterTag(Tag tag) {
        TextAtts textatts = textAttsFor(tag.getID());
        switch (tag.getID()) {
            case 10 : // '\n'
                textatts = anchorAtts(tag, true);
                break;
            case 14 : // '\016'
            case 15 : // '\017'
            case 16 : // '\020'
            case 17 : // '\021'
            case 18 : // '\022'
            case 19 : // '\023'
                textatts = headingAtts(textatts, tag);
                break;
            // Type 28 marks preformatted text, then falls through to the monospaced font.
            case 28 : // '\034'
                preformatted = true;
                textatts.startOfLine = true;
            case 56 : // '8'
            case 57 : // '9'
                textatts.font = getFont("Monospaced", Font.PLAIN, 12);
                break;
            case 38 : // '&'
            case 60 : // '<'
            case 64 : // '@'
                int italicStyle = textatts.font.getStyle() | Font.ITALIC;
                textatts.font = getFont(textatts.font.getName(), italicStyle, textatts.font.getSize());
                break;
            // Adds bold to the inherited style and keeps the family and size.
            case 40 : // '('
            case 42 : // '*'
                int boldStyle = textatts.font.getStyle() | Font.BOLD;
                textatts.font = getFont(textatts.font.getName(), boldStyle, textatts.font.getSize());
                break;
            // Types 41 and 48 change the inherited size by one point, so 12 becomes 11 or 13.
            case 41 : // ')'
                textatts.font = getFont(textatts.font.getFamily(), textatts.font.getStyle(), textatts.font.getSize() - 1);
                break;
            case 48 : // '0'
                textatts.font = getFont(textatts.font.getFamily(), textatts.font.getStyle(), textatts.font.getSize() + 1);
                break;
            case 52 : // '4'
            case 72 : // 'H'
                textatts = fontTagAtts(textatts, tag, true);
                break;
            case 55 : // '7'
                textatts.underlined = true;
                break;
            case 58 : // ':'
                textatts.subscript = true;
                break;
            case 59 : // ';'
                textatts.superscript = true;
                break;
            // Type 68 replaces the font with plain sansserif 12, whatever is inherited.
            case 68 : // 'D'
                textatts.font = getFont("sansserif", Font.PLAIN, 12);
                break;
        }
        // anchorAtts returns null only with isStart false, so nothing is pushed in that case.
        if (textatts != null) {
            textAttsStack.push(textatts);
        }
    }

    private final void handleCharacterTag(Tag tag, boolean isStart) {
        if (isStart) {
            startCharacterTag(tag);
        } else {
            endCharacterTag(tag);
        }
    }

    /**
     * Style text that the parser reports as a comment is still collected for the style sheet.
     */
    public void handleComment(CharBuffer charbuffer) {
        if (inStyle) {
            textBuffer.append(charbuffer);
        }
    }

    /**
     * Text is dropped inside scripts and titles; inside an option, a textarea or a style block it is
     * buffered instead of laid out.
     */
    public void handleContent(CharBuffer buffer, int offset, int length) {
        if (inScript || inTitle) {
            return;
        }
        if (collectingOption || inStyle || textAreaView != null) {
            textBuffer.append(buffer, offset, length);
            return;
        }
        // Each text run is appended to m_doc.text and gets its own type-9 view covering it. With
        // contentOffset 10 and a length of 5, the view covers offsets 10 to 14 and the next run
        // starts at 15.
        if (!viewStack.empty()) {
            View view = (View) viewStack.peek();
            int start = contentOffset;
            contentOffset += length;
            m_doc.text.append(buffer, offset, length);
            View textView = createView(view, start, length, 9, null);
            view.addChild(textView);
            addToGroup(textView.m_elem);
        }
    }

    /**
     * Applies font-tag attributes on top of the inherited ones. color sets the colour, face goes
     * through resolveFontFace, and size goes through getFontSize relative to the pane's default
     * font. A style attribute's font-size in pt and its color are also read. The family, style and
     * size are combined into one cached font at the end.
     */
    private final TextAtts fontTagAtts(TextAtts textatts, Tag tag, boolean isStart) {
        if (isStart) {
            Hashtable attributes = tag.getAttributes();
            String family = textatts.font.getFamily();
            int size = textatts.font.getSize();
            int style = textatts.font.getStyle();
            if (attributes!= null) {
                String colorName = (String) attributes.get("color");
                if (colorName!= null) {
                    Color color = UtilBase.parseColorName(colorName);
                    if (color!= null) {
                        textatts.color = color;
                    }
                }
                String face = (String) attributes.get("face");
                if (face!= null) {
                    family = resolveFontFace(face);
                }
                String sizeValue = (String) attributes.get("size");
                if (sizeValue!= null) {
                    size = textatts.getFontSize(m_pane.m_props.font, sizeValue);
                }
                String inlineStyle = (String) attributes.get("style");
                if (inlineStyle!= null) {
                    // Walks the declarations split at ';'. For "font-size: 14pt; color: red", the
                    // first pass sets size 14 and the remainder " color: red" sets the colour. The
                    // loop ends when no ';' is left or the ';' is the last character.
                    int colon;
                    do {
                        String declaration;
                        int semicolon = inlineStyle.indexOf(';');
                        if (semicolon!= -1 || semicolon == -1 && inlineStyle.length() > 0) {
                            if (semicolon!= -1) {
                                declaration = inlineStyle.substring(0, semicolon);
                            } else {
                                declaration = inlineStyle;
                            }
                            colon = declaration.indexOf(':');
                            if (colon!= -1) {
                                String value = null;
                                String name = declaration.substring(0, colon).trim();
                                if (colon!= declaration.length() - 1) {
                                    value = declaration.substring(colon + 1).trim();
                                }
                                if (value!= null) {
                                    if (name.equalsIgnoreCase("font-size")) {
                                        // Only sizes written in pt are used; a value such as 14px,
                                        // or a number that does not parse, leaves the size
                                        // unchanged.
                                        int ptIndex = value.indexOf("pt");
                                        if (ptIndex!= -1)
                                            try {
                                                size = Integer.parseInt(value.substring(0, ptIndex));
                                            }
                                                    catch(NumberFormatException numberformatexception) {
                                                    }
                                    } else
                                        if (name.equalsIgnoreCase("color")) {
                                            Color declaredColor = UtilBase.parseColorName(value);
                                            if (declaredColor != null) {
                                                textatts.color = declaredColor;
                                            }
                                        }
                                }
                            }
                            if (semicolon == -1)
                                break;
                            if (semicolon == inlineStyle.length() - 1) {
                                break;
                            }
                            inlineStyle = inlineStyle.substring(semicolon + 1);
                        } else {
                            break;
                        }
                    } while (true);
                }
            }
            textatts.font = getFont(family, style, size);
        } else if (!textAttsStack.empty()) {
            textAttsStack.pop();
        }
        return textatts;
    }

    /**
     * Heading sizes are offsets from the pane's default size, not from the inherited one; bold is
     * added and the family is kept. With a 12-point default, type 14 gives 18 and type 19 gives
     * 10.
     */
    private final TextAtts headingAtts(TextAtts textatts, Tag tag) {
        int size = 0;
        String family = textatts.font.getFamily();
        int style = textatts.font.getStyle() | Font.BOLD;
        int baseSize = defaultFontSize();
        switch (tag.getID()) {
            case 14 : // '\016'
                size = baseSize + 6;
                break;
            case 15 : // '\017'
                size = baseSize + 4;
                break;
            case 16 : // '\020'
                size = baseSize + 2;
                break;
            case 17 : // '\021'
                size = baseSize;
                break;
            case 18 : // '\022'
                size = baseSize - 1;
                break;
            case 19 : // '\023'
                size = baseSize - 2;
                break;
            default :
                size = baseSize;
                break;
        }
        textatts.font = getFont(family, style, size);
        return textatts;
    }

    /**
     * Handles tags that have no view of their own on the stack. Type 39 may set a refresh target,
     * and type 53 adds an element to the enclosing one. Any other tag adds a leaf view to the top
     * view without pushing it.
     */
    private void handleNonBlockTag(Tag tag) {
        View view;
        switch (tag.getID()) {
            case 39 : // '\''
                handleMetaRefresh(tag);
                return;
            case 53 : // '5'
                Element element = null;
                if (!viewStack.empty()) {
                    element = ((View) viewStack.peek()).getElement();
                    if (element!= null) {
                        // The element of type 53 is attached to the enclosing element and also
                        // remembered on the document in baseElement.
                        m_doc.baseElement = createElement(53, tag.getAttributesCopy());
                        element.addElement(m_doc.baseElement);
                    }
                }
                return;
            default :
                if (!viewStack.empty()) {
                    view = (View) viewStack.peek();
                    // a tag without an end tag drops the style sheet entry createElement pushed
                    // once its own view has it
                    int depth = textAttsStack.size();
                    View child = createView(view, tag.getID(), tag.getAttributesCopy());
                    textAttsStack.setSize(depth);
                    view.addChild(child);
                    // Type 11 views join the open link group, and type 30 views get their form
                    // control.
                    switch (tag.getID()) {
                        case 11 : // '\013'
                            addToGroup(child.m_elem);
                            break;
                        case 30 : // '\036'
                            initInputComponent(tag, child);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Builds the Swing control for an input view from the type attribute read from its element,
     * and stores it as the element's component.
     */
    private void initInputComponent(Tag tag, View view) {
        ImageButton imagebutton = null;
        String type = (String) view.m_elem.getAttribute("type");
        if (type!= null) {
            // Buttons take their label from value. Submit and reset fall back to fixed labels,
            // while a button type with no value gets a null label.
            if (type.equalsIgnoreCase("submit") || type.equalsIgnoreCase("reset") || type.equalsIgnoreCase("button")) {
                String label = (String) view.m_elem.getAttribute("value");
                if (label == null)
                    if (type.equalsIgnoreCase("submit")) {
                        label = "Submit";
                    } else if (type.equalsIgnoreCase("reset")) {
                        label = "Reset";
                    }
                view.m_elem.setAttribute("component", new JButton(label));
            } else if (type.equalsIgnoreCase("image")) {
                // The image source is resolved against the document base; a malformed URL gives an
                // ImageButton with no image.
                String source = (String) tag.getAttribute("src");
                try {
                    URL imageUrl = new URL(m_doc.baseURL, source);
                    imagebutton = new ImageButton();
                    imagebutton.setImage(UtilBase.loadImage(imagebutton, imageUrl));
                }
                        catch(MalformedURLException malformedurlexception) {
                            imagebutton = new ImageButton();
                        }
                view.m_elem.setAttribute("component", imagebutton);
            } else if (type.equalsIgnoreCase("checkbox")) {
                HCheckbox hcheckbox = new HCheckbox();
                hcheckbox.setBorder(null);
                hcheckbox.setOpaque(false);
                // checked sets both the initial state recorded with setInitData and the current
                // selection.
                if (tag.isAttributeDefined("checked")) {
                    hcheckbox.setInitData(true);
                    hcheckbox.setSelected(true);
                }
                view.m_elem.setAttribute("component", hcheckbox);
            } else if (type.equalsIgnoreCase("radio")) {
                // No attribute takes part in grouping; the group a radio button joins depends only
                // on where it appears relative to type-66 end tags.
                JRadioButton jradiobutton = new JRadioButton();
                if (buttonGroup == null) {
                    buttonGroup = new ButtonGroup();
                }
                buttonGroup.add(jradiobutton);
                jradiobutton.setBorder(null);
                jradiobutton.setOpaque(false);
                if (tag.isAttributeDefined("checked")) {
                    jradiobutton.setSelected(true);
                }
                view.m_elem.setAttribute("component", jradiobutton);
            } else if (type.equalsIgnoreCase("password")) {
                JPasswordField jpasswordfield = new JPasswordField();
                String value = (String) tag.getAttribute("value");
                if (value!= null) {
                    jpasswordfield.setText(value);
                }
                // Width is the column count times the width of W in the field's font, and height
                // is the font height plus 4. A size of 10 with a 10-pixel W gives a width of 100.
                String sizeValue = (String) tag.getAttribute("size");
                Integer columns = null;
                if (sizeValue!= null) {
                    columns = UtilBase.getInteger(sizeValue);
                }
                // a missing size, or one that is not a number, gives the default
                if (columns == null) {
                    columns = new Integer(8);
                }
                FontMetrics fontmetrics = Toolkit.getDefaultToolkit().getFontMetrics(jpasswordfield.getFont());
                int width = columns.intValue() * fontmetrics.charWidth('W');
                jpasswordfield.setPreferredSize(new Dimension(width, fontmetrics.getHeight() + 4));
                view.m_elem.setAttribute("component", jpasswordfield);
            } else if (type.equalsIgnoreCase("hidden")) {
            } else {
                // Any other type, and a missing type further down, becomes an HTextField; size
                // sets the columns only when it is a positive integer.
                HTextField htextfield = new HTextField();
                String sizeValue = (String) tag.getAttribute("size");
                if (sizeValue!= null) {
                    Integer columns = UtilBase.getInteger(sizeValue);
                    if (columns!= null && columns.intValue() > 0) {
                        htextfield.setColumns(columns);
                    }
                }
                String value = (String) view.m_elem.getAttribute("value");
                if (value!= null) {
                            // The initial value is set here, before the field is added and laid
                            // out, through TextFieldLoader, which records it both as the reset
                            // value and as the text.
                            new TextFieldLoader(this, htextfield,value).run();
                }
                view.m_elem.setAttribute("component", htextfield);
            }
        } else {
            HTextField htextfield = new HTextField();
            String sizeValue = (String) tag.getAttribute("size");
            if (sizeValue!= null) {
                Integer columns = UtilBase.getInteger(sizeValue);
                if (columns!= null && columns.intValue() > 0) {
                    htextfield.setColumns(columns);
                }
            }
            String value = (String) view.m_elem.getAttribute("value");
            if (value!= null) {
                new TextFieldLoader(this, htextfield,value).run();
            }
            view.m_elem.setAttribute("component", htextfield);
        }
        ((ComponentView) view).initComponent();
        // Every branch above reaches this point, so each input view is initialised and added to
        // the open form if there is one.
        if (form!= null) {
            form.addComponent(view.m_elem);
        }
    }

    /**
     * Records the refresh target of an http-equiv refresh tag in m_doc.documentURL; nothing is
     * loaded here.
     */
    private void handleMetaRefresh(Tag tag) {
        Hashtable attributes = tag.getAttributes();
        String httpEquiv = (String) attributes.get("http-equiv");
        if (httpEquiv!= null && httpEquiv.equalsIgnoreCase("refresh")) {
            String content = (String) attributes.get("content");
            if (content!= null) {
                // "url=" is found in any case, and the target is taken as written. An absolute URL
                // is tried first, then resolution against the base.
                int urlStart = content.toLowerCase().indexOf("url=");
                // For the content "5; URL=next.html", urlStart is 3 and the target is "next.html".
                if (urlStart >= 0) {
                    String target = content.substring(urlStart + 4).trim();
                    m_doc.documentURL = UtilBase.getURL(target);
                    if (m_doc.documentURL == null) {
                        m_doc.documentURL = Util.getURL(baseUrl, target);
                    }
                }
            }
        }
    }

    /**
     * Adds a view for a no-break space at the current offset. createElement returns the shared
     * type-83 element, so the start and length passed are not used, and neither m_doc.text nor
     * contentOffset changes.
     */
    public void handleNoBreakSpace() {
        if (inScript || inIgnored || inTitle || inStyle) {
            return;
        }
        if (!viewStack.empty()) {
            int offset = contentOffset;
            View view = (View) viewStack.peek();
            View nbspView = createView(view, offset, offset, 83, null);
            view.addChild(nbspView);
            addToGroup(nbspView.m_elem);
        }
    }

    /**
     * Main parser callback; isStart is true for a start tag and false for an end tag.
     */
    public void handleTag(Tag tag, boolean isStart) {
        switch (tag.getID()) {
            // Types 49, 13 and 62 set their flag and then go on to the normal block or leaf
            // handling below, while types 44 and 63 stop here.
            case 49 : // '1'
                inIgnored = isStart;
                break;
            case 13 : // '\r'
                inTitle = isStart;
                break;
            case 62 : // '>'
                inStyle = isStart;
                // A style block collects its own text; an option's text may still be buffered.
                if (isStart) {
                    textBuffer.setLength(0);
                }
                // At the style end tag, the collected rules are added to the document's style
                // sheet when style sheets are enabled.
                if (m_pane.m_props.enableStyleSheets && !isStart && textBuffer.length() > 0) {
                    m_doc.appendStyles(textBuffer.toString());
                }
                break;
            case 44 : // ','
                handleElementTag(tag, isStart);
                return;
            case 63 : // '?'
                return;
        }
        // Character tags among the block tags only change text attributes, except for the listed
        // ones, which also build a view.
        if (tag.isBlockTag()) {
            boolean buildsView = true;
            if (tag.isCharacterTag()) {
                buildsView = false;
                handleCharacterTag(tag, isStart);
                switch (tag.getID()) {
                    case 10 : // '\n'
                    case 14 : // '\016'
                    case 15 : // '\017'
                    case 16 : // '\020'
                    case 17 : // '\021'
                    case 18 : // '\022'
                    case 19 : // '\023'
                    case 64 : // '@'
                        buildsView = true;
                        break;
                }
            }
            // On the end tag of a tag that built a view, pops the one entry that createElement
            // pushed when this tag's style sheet had text styles, keeping the stack balanced.
            if (buildsView && !isStart && m_pane.m_props.enableStyleSheets) {
                StyleSheet stylesheet = m_doc.getStyleSheet();
                Hashtable styles = stylesheet.getStyles(HTMLDefs.getName(tag.getID()));
                if (styles!= null) {
                    for (Enumeration enumeration = styles.keys(); enumeration.hasMoreElements();) {
                        String key = (String) enumeration.nextElement();
                        if (stylesheet.isTextStyle(key)) {
                            if (!textAttsStack.empty()) {
                                textAttsStack.pop();
                            }
                            break;
                        }
                    }
                }
            }
            if (buildsView) {
                if (isStart) {
                    startBlockTag(tag);
                } else {
                    endBlockTag(tag);
                }
            }
        } else {
            handleNonBlockTag(tag);
        }
    }

    /**
     * Pushes text attributes built from a style table, inherited from the top of the stack, font
     * style included; font-style italic adds italic.
     */
    void pushStyleAtts(Hashtable styles) {
        TextAtts textatts = null;
        if (!textAttsStack.empty()) {
            textatts = new TextAtts((TextAtts) textAttsStack.peek());
            textatts.startOfLine = preformatted;
        } else {
            textatts = defaultAtts();
        }
        int size = textatts.font.getSize();
        int style = textatts.font.getStyle();
        String family = textatts.font.getFamily();
        StyleSheet stylesheet = m_doc.getStyleSheet();
        for (Enumeration enumeration = styles.keys(); enumeration.hasMoreElements();) {
            String key = (String) enumeration.nextElement();
            if (key.equals("color")) {
                Color color = UtilBase.parseColorName((String) styles.get(key));
                if (color != null) {
                    textatts.color = color;
                }
            } else if (key.equals("font-family")) {
                // font-family lists go through resolveFontFace, the same as the face attribute.
                family = resolveFontFace((String) styles.get(key));
            } else if (key.equals("font-size")) {
                // A font-size may end in pt, which is cut off, so "14pt" gives 14. A value that
                // getInteger cannot turn into an Integer keeps the inherited size.
                String sizeValue = (String) styles.get(key);
                sizeValue = sizeValue.toLowerCase();
                int ptIndex = sizeValue.indexOf("pt");

                if (ptIndex != -1) {
                    sizeValue = sizeValue.substring(0, ptIndex);
                }
                Integer integer = UtilBase.getInteger(sizeValue);
                if (integer != null) {
                    size = integer.intValue();
                }
            } else if (key.equals("font-style") && ((String) styles.get(key)).equalsIgnoreCase("italic")) {
                style = textatts.font.getStyle() | Font.ITALIC;
            }
        }
        textatts.font = getFont(family, style, size);
        textAttsStack.push(textatts);
    }

    /**
     * Picks a font family from a comma-separated face list, trying the lower-cased tokens in
     * order; the first that matches wins. arial maps to sansserif before installed fonts are
     * checked, while courier, monospaced and helvetica map only when Util.haveFont does not find
     * them. For "Verdana, Helvetica" with neither installed, the result is sansserif; null or no
     * match gives Serif.
     */
    String resolveFontFace(String faceValue) {
        String fontFamily = "Serif";
        if (faceValue != null) {

            StringTokenizer stringtokenizer = new StringTokenizer(faceValue.toLowerCase(), ",");
            while (stringtokenizer.hasMoreTokens()) {
                String token = stringtokenizer.nextToken().trim();
                if (token.equals("arial")) {
                    fontFamily = "sansserif";
                    break;
                }
                if (Util.haveFont(token)) {
                    fontFamily = token;
                    break;
                }
                if (token.equals("courier")
                || token.equals("monospaced")) {
                    fontFamily = "courier";
                    break;
                }
                if (token.equals("helvetica")) {
                    fontFamily = "sansserif";
                    break;
                }
            }
            return fontFamily;
        } else {
            return fontFamily;
        }
    }

    /**
     * Prints the view tree, indenting each level by four more spaces. Text views show their text
     * between x markers, so leading and trailing spaces can be seen.
     */
    void dumpView(PrintWriter printwriter, View view, int indent) {
        String line = "";
        for (int j = 0; j < indent; j++) {
            line = (new StringBuffer()).append(line).append(" ").toString();
        }

        String name = view.getName();
        line = (new StringBuffer()).append(line).append(name).toString();
        if (view.isType(9)) {
            TextView textview = (TextView) view;
            String text = (new StringBuffer()).append("  x").append(textview.getText()).append("x").toString();
            line = (new StringBuffer()).append(line).append(text).toString();
        }
        printwriter.println(line);
        indent += 4;
        for (int k = 0; k < view.m_children.length; k++) {
            dumpView(printwriter, view.m_children[k], indent);
        }

        indent -= 4;
    }

    /**
     * Returns a view and its subtree to the pools, then dereferences the view itself.
     */
    public void recycle(View view) {
        recycleView(view);
        view.dereference();
    }

    /**
     * Pools views of types 9, 7 and 11 for reuse by createView, and dereferences and pools every
     * element except the two shared ones. Children are visited only when the view's element is not
     * shared.
     */
    void recycleView(View view) {
        if (view.isType(9))
            freeTextViews.addElement(view);
        else
            if (view.isType(7))
                freeType7Views.addElement(view);
            else
                if (view.isType(11)) {
                    freeType11Views.addElement(view);
                }
        Element element = view.m_elem;
        if (element != nbspElement && element != emptyElement) {
            element.dereference();
            freeElements.addElement(element);
            for (int i = 0; i < view.m_children.length; i++)
                recycleView(view.m_children[i]);

        }
    }

    /**
     * Elements count as link content only while inAnchor is set and a group is open; each one then
     * joins both the group and m_doc.anchors.
     */
    private final void addToGroup(Element element) {
        if (inAnchor && elementGroup != null) {
            elementGroup.addElement(element);
            m_doc.anchors.addElement(element);
        }
    }
    /**
     * Sets a text field's initial value. run is called directly from initInputComponent rather
     * than being posted anywhere.
     */
    class TextFieldLoader implements Runnable
    {
         HTextField textField;
         String text;
        private final DocBuilder owner;
        TextFieldLoader(DocBuilder docbuilder, HTextField htextfield, String s)
        {
            owner = docbuilder;
            textField = htextfield;
            text = s;
        }

        /**
         * setInitData records the value before setText shows it.
         */
        public void run() {
            textField.setInitData(text);
            textField.setText(text);
        }
    }
    /**
     * Replaces baseUrl when a non-null URL is given; m_doc.baseURL takes the new value only when
     * finishedParsing copies it.
     */
    public void startingParsing (URL baseUrl)
    {
        if (baseUrl != null) {
            this.baseUrl = baseUrl;
        }
    }
}
