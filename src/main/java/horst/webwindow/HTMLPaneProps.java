/*
 * Holds the default settings of an HTMLPane as package-visible fields, with no accessors or logic,
 * so other classes in the package read and write them directly. HTMLRenderer, for example, reads
 * layoutWidth when it paginates for printing. It also switches autoWrap to the caller's choice
 * while printing and sets it back to true afterward, and sets printFinished when a job ends. Every
 * instance starts from the initializers below, so a new HTMLPaneProps always carries the same
 * defaults until fields are assigned.
 */
package horst.webwindow;

import horst.webwindow.scrollpane.HScrollPane;

import java.awt.Color;
import java.awt.Font;
import java.net.URL;

/**
 * The HTMLPaneProps class holds the properties of an HTMLPane.
 */


public class HTMLPaneProps {

   /**
    * The Font property sets the default font object to be used when displaying html documents
    */
   Font font = new Font("Serif", Font.PLAIN, 14);

   /**
    * The baseUrl property value is only used if the document's HTML code does not contain it's own
    * base url information.
    */

   URL baseUrl;

   /**
    * The target frame property value is only used if the document's HTML code does not contain any frame
    * targeting code.
    */
   String target = "_self";

   /**
    * The isFrame property is set on a pane created for a FRAME element.
    */
   boolean isFrame;

   /**
    * The frameName property holds the name of the FRAME this pane shows, or "" when it has none.
    */
   String frameName;


   /**
    * The charset property defines the default character set to use if the document's encoding type
    * cannot be determined via the meta element. The default is ISO-8859-1
    */
   String charset = "ISO-8859-1";

   /**
    * The showImages boolean property defines if images should be loaded or not.
    */
   boolean showImages = true;
   /**
    * The loadImagesAsync boolean property defines if images load incrementally. Default is false:
    * each image is loaded blocking through a MediaTracker on the loading thread.
    */
   boolean loadImagesAsync;
   /*
    * The enableScripts boolean property defines if Javascript code should be processed or ignored
    */
   boolean enableScripts = false;
   /**
    * The enableStyleSheets boolean property defines if style sheets (STYLE elements) are applied.
    */
   boolean enableStyleSheets = true;
   /**
    * The showBorders boolean property defines if borders for tables and images declared with a border attribute
    * should be rendered. Default is false
    */
   boolean showBorders;
   /**
    * The printBackground boolean property defines if background images should be printed. Default is false
    */
   boolean printBackground;
   /**
    * The showBackground boolean property defines if the body background colour and image are
    * painted.
    */
   boolean showBackground = true;


   /**
    * The underlineLinks boolean property defines if links are underlined or not.
    */
   boolean underlineLinks = true;

   /**
    * The showImagesOnPrint boolean property defines if the ImageViews will have their images printed or will just be shown as
    * empty rectangles
    */
   boolean showImagesOnPrint = true;

   /**
    * The enableTables boolean property defines if tables should be rendered
    */
   boolean enableTables = true;
   /**
    * The enableFrames boolean property defines if frames should be rendered
    */
   boolean enableFrames = true;
   /**
    * The boolean enableJava property defines if applets and/or javabeans should be rendered
    */
   boolean enableJava = false;
   /**
    * The autoWrap property defines if Lines of text should be wrapped to fit the current width of the panel.
    */
   boolean autoWrap = true;

   /**
    * The characterBreak property defines if text may be broken after any character instead of
    * between words only. Default is false
    */
   boolean characterBreak;

   /**
    * Set back to true once a print job has finished.
    */
   boolean printFinished = true;

   /**
    * The debug mode property turns off exception handling so lower level exceptions can be studied
    */
   boolean debug = false;

   /**
    * The useSwing property holds the flag the pane was constructed with; frames created by the pane
    * get the same flag.
    */
   boolean useSwing;

   /**
    * The layoutWidth is the width that the document should be rendered at for Browser mode.
    */
   int layoutWidth = 700;


   /**
    * The zoom property is the factor by which all graphics objects should be stretched or shrunk by
    */
   double zoom = 1.0;

   /**
    * The fixedLayout property defines if the layout is fixed.
    */
   boolean fixedLayout;

   /**
    * The allowScripts property setting turns on or off Javascript processing
    */
   boolean allowScripts = false;

   /**
    * Only left and top margins are kept; there are no right or bottom counterparts.
    */
   int leftMargin = 2;
   int topMargin = 2;

   /**
    * Default colours for body text and for links in their normal, visited and active states.
    */
   Color textColor = Color.black;
   Color linkColor = Color.blue;
   Color visitedLinkColor = Color.cyan;
   Color activeLinkColor = Color.red;

   /**
    * The background colour of selected text.
    */
   Color selectionColor = Color.cyan;

   /**
    * The horizontal and vertical scrolling policies of the scroll pane (2 = when needed).
    */
   int hPolicy = HScrollPane.HORIZONTAL_WHEN_NEEDED_SHOWING;
   int vPolicy = HScrollPane.VERTICAL_WHEN_NEEDED_SHOWING;

   /**
    * Each HTMLPaneProps creates its own DefaultSecurityHandler, which stays in place until the
    * field is reassigned.
    */
   SecurityHandler securityHandler = new DefaultSecurityHandler();

}
