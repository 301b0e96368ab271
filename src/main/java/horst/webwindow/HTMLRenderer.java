/*
 * Extends HTMLPane with zoomed painting and printing through java.awt.print. printPage lays the
 * document out in paginated form via createPrintSpecs, wraps this Printable in a Book of
 * printSpecs.lastPage pages with half-inch margins, and optionally shows the print dialog before
 * printing. The PrinterJob then calls print once per page, which draws through paintPage and adds
 * headers and footers. Whatever the outcome, printPage turns pagination off, restores autoWrap
 * and forces a new layout, so the pane returns to screen layout. printSpecs, printerJob and
 * pageFormat are shared between these steps.
 */
package horst.webwindow;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.JScrollBar;

public class HTMLRenderer extends HTMLPane implements Printable {

   PrintSpecs printSpecs = new PrintSpecs();
   PrinterJob printerJob;
   PageFormat pageFormat = new PageFormat();

   protected HTMLRenderer(boolean useSwing) {
      super(useSwing);
   }


   /**
    * Does nothing before the first printPage call or once the job is already cancelled.
    */
   public void cancelPrintJob() {
      if (printerJob != null && !printerJob.isCancelled()) {
         printerJob.cancel();
      }
   }


   /**
    * Each new WebWindow receives its own fresh horizontal and vertical Swing scrollbars.
    */
   protected WebWindow createFrame(boolean useSwing) {
      return new WebWindow(useSwing, new JScrollBar(JScrollBar.HORIZONTAL), new JScrollBar(JScrollBar.VERTICAL));
   }


   public void paint(Graphics g) {

      // Holding the tree lock keeps the component hierarchy from changing while views and children
      // are painted.
      synchronized (getTreeLock()) {

         if (getZoom() != 1.0d) {

            Graphics2D g2 = (Graphics2D) g;
            AffineTransform origTransform = g2.getTransform();

            AffineTransform zoomTransform =
                    new AffineTransform(origTransform);
            // After scaling, everything below is drawn in unzoomed layout coordinates.
            zoomTransform.scale(getZoom(), getZoom());
            g2.setTransform(zoomTransform);

            Dimension d = getSize();
            g.setColor(getBackground());
            g.fillRect(0, 0, d.width, d.height);

            if (m_rootView != null) {
               Rectangle clip = g.getClipRect();
               m_rootView.paint(g, clip);

               // Floaters are painted from the last index down, so the one at index 0 ends up on
               // top.
               for (int i = m_floaters.size() - 1; i >= 0; i--) {
                  View fv = (View) m_floaters.elementAt(i);
                  Rectangle alloc = fv.getBounds();
                  if (alloc != null) {
                     fv.paint(g, alloc);
                  }
               }
               super.paint(g);
            }

            // Restores the caller's transform so later painting on the same Graphics is not
            // zoomed.
            g2.setTransform(origTransform);
         } else {
            super.paint(g);
         }
      }
   }

   // Measures against the stored page format, not the one passed in
   PrintSpecs createPrintSpecs(PageFormat format) {


      // A slice is the imageable height at the scale paintPage uses. Example with the default
      // PageFormat (Letter with one-inch margins, imageable 468 by 648) and a root view 700 wide:
      // auto-fit gives 648 / (468 / 700), a slice of about 969 layout pixels per page; without
      // auto-fit, or for a root view narrower than 468, the slice is 648.
      PrintSpecs ps = new PrintSpecs();

      int width = (int) pageFormat.getImageableWidth();
      int height = (int) pageFormat.getImageableHeight();

      // Laying out at the configured layoutWidth with pagination on must happen before the root
      // view's width is read and before paginate counts pages.
      layoutViews(m_props.layoutWidth, true);

      int paintedAreaWidth = m_rootView.getBounds().width;
      double scale = printSpecs.autoFit ? Math.min(1.0d, (double) width / paintedAreaWidth) : 1.0d;
      int paintedAreaHeight = (int) (height / scale);

      int pageCount = paginate(paintedAreaWidth, paintedAreaHeight);

      ps.printMode = 1;
      ps.pageWidth = paintedAreaWidth;
      ps.pageHeight = paintedAreaHeight;
      ps.pageBreakHeight = m_layoutInfo.pageBreakHeight;
      ps.lastPage = pageCount;
      ps.pageFormat = pageFormat;
      ps.date = new Date();
      ps.url = m_doc.baseURL;

      return ps;
   }

   /**
    * During printPage the document is already paginated, so the stored page count answers
    * directly. Otherwise the pane is paginated just for this call, the requested page is painted,
    * and pagination is removed again.
    */
   public int print(Graphics g, PageFormat pf, int page) throws PrinterException {

      if (isPaginated()) {
         if (page >= printSpecs.lastPage) {
            return Printable.NO_SUCH_PAGE;
         }
         return paintPage(g, pf, page);
      }

      int returnVal = Printable.NO_SUCH_PAGE;
      PrintSpecs ps = createPrintSpecs(pf);
      // paintPage reads printSpecs: it gets the new measures and keeps the flags printPage set
      ps.printHeaderFooters = printSpecs.printHeaderFooters;
      ps.autoFit = printSpecs.autoFit;
      printSpecs = ps;
      if (page < ps.lastPage) {
         returnVal = paintPage(g, pf, page);
      }
      removePagination();
      return returnVal;
   }

   protected void printHeaderFooter(Graphics2D g, PageFormat pf, int pageIndex) {

      g.setColor(Color.black);
      Font origFont = g.getFont();
      Font newFont = printSpecs.font;
      g.setFont(newFont);

      FontMetrics metrics = g.getFontMetrics();
      int lineHeight = metrics.getHeight();

      int width = (int) pf.getImageableWidth();
      int height = (int) pf.getImageableHeight();
      int x = (int) pf.getImageableX();
      int y = (int) pf.getImageableY();
      // Drawing is clipped to the imageable area and moved to its origin, so all positions below
      // are relative to the printable region.
      g.setClip(x, y, width, height);
      g.translate(x, y);

      if (printSpecs.url != null) {
         // The title's baseline is placed at the font ascent, so its top touches the top of the
         // imageable area.
         g.drawString(printSpecs.url.toString(), 0, metrics.getAscent());
      }
      int yLoc = height - metrics.getHeight();
      String pageVal = "Page " + (pageIndex + 1) + " of " + printSpecs.lastPage;
      g.drawString(pageVal, 0, yLoc);
      String dateVal = printSpecs.date.toString();
      int freeWidth = width - metrics.stringWidth(pageVal);
      int dateWidth = metrics.stringWidth(dateVal);

      // The date is drawn right-aligned only if it fits beside the page label. Example: width 540,
      // a label 80 wide and a date 170 wide give freeWidth 460 > 172, so the date starts at 370.
      if (freeWidth > dateWidth + 2) {
         g.drawString(dateVal, Math.max(0, width - dateWidth), yLoc);
      }
      // Translation and font are restored, but the clip set above is left in place.
      g.translate(-x, -y);
      g.setFont(origFont);
   }

   public void printPage() {
      printPage(true, true, true, true, true);
   }


   public void printPage(boolean showDialog, boolean printHeaderFooters,
                         boolean showImages,
                         boolean enableBrowserPrinting, boolean autoFit) {


      if (m_rootView == null) return;

      m_props.autoWrap = enableBrowserPrinting;
      printSpecs.showImages = showImages;
      printSpecs.autoFit = autoFit;
      // createPrintSpecs returns a new object, so the flags are assigned again on it after the
      // call.
      printSpecs = createPrintSpecs(pageFormat);
      printSpecs.showImages = showImages;
      printSpecs.printHeaderFooters = printHeaderFooters;
      printSpecs.autoFit = autoFit;

      printerJob = PrinterJob.getPrinterJob();

      String jobName = "WebWindow";
      if (printSpecs.url != null) {
         jobName += (" - " + printSpecs.url.toString());
      }

      printerJob.setJobName(jobName);


      PageFormat pf = (PageFormat) pageFormat.clone();

      Paper paper = pf.getPaper();
      // 36 points is half an inch at 72 points per inch, applied to each side of the cloned paper.
      int margin = 72 / 2;
      paper.setImageableArea(margin, margin,
              paper.getWidth() - margin * 2,
              paper.getHeight() - margin * 2);
      pf.setPaper(paper);

      Book book = new Book();
      // One Book entry covers every page, using the half-inch format rather than the stored
      // pageFormat.
      book.append(this, pf, printSpecs.lastPage);
      printerJob.setPageable(book);

      boolean proceed = true;

      if (showDialog) {
         proceed = printerJob.printDialog();
      }

      // printDialog returns false when the user cancels, so the same layout restoration as after
      // printing is done before returning.
      if (!proceed) {
         m_layoutInfo.bPaginate = false;
         m_props.autoWrap = true;
         forceLayout();
         return;
      }

      try {
         // Exceptions are logged to standard output rather than rethrown; the finally block
         // restores screen layout in every case.
         printerJob.print();

      } catch (Exception e) {
         System.out.println("exception: " + e.getMessage());
         e.printStackTrace();
      } finally {
         m_layoutInfo.bPaginate = false;
         m_props.autoWrap = true;
         forceLayout();
         m_props.printFinished = true;
      }
   }

   int paintPage(Graphics g, PageFormat pf, int pageIndex) {

      Graphics2D g2d = (Graphics2D) g;
      AffineTransform origTransform = g2d.getTransform();

      // The clip comes from the stored page format that pagination was measured against, not from
      // the format passed in.
      g.setClip(
              (int) printSpecs.pageFormat.getImageableX(),
              (int) printSpecs.pageFormat.getImageableY(),
              (int) printSpecs.pageFormat.getImageableWidth(),
              (int) printSpecs.pageFormat.getImageableHeight());

      // 1 = browser mode printing
      if (printSpecs.printMode == 1) {

         AffineTransform tr = new AffineTransform(origTransform);
         double  scaleX = 1.0d;
         double scaleY =  1.0d;

         if (printSpecs.autoFit) {
            // min(1.0, ...) means auto-fit only ever shrinks. Example: imageable width 468 and
            // root width 700 give scaleX of about 0.669.
            scaleX = Math.min(1.0d, printSpecs.pageFormat.getImageableWidth() / m_rootView.getBounds().width);
            scaleY = Math.min(1.0d, printSpecs.pageFormat.getImageableHeight() / printSpecs.pageHeight);
            tr.scale(scaleX, scaleY);
            g2d.setTransform(tr);
         }

         // The imageable origin is divided by the scale so that, once scaled, it lands on the real
         // imageable corner.
         g2d.translate((int) printSpecs.pageFormat.getImageableX() / scaleX,
                 (int) printSpecs.pageFormat.getImageableY() / scaleY);
         // Shifts the document up by whole page slices plus the pageBreakHeight gap; page 2 moves
         // up 2 * (pageHeight + pageBreakHeight) pixels, so its slice starts at the top.
         g2d.translate(0, -((printSpecs.pageHeight + printSpecs.pageBreakHeight) * pageIndex));

         Rectangle clip = g2d.getClipRect();
         m_rootView.paint(g2d, clip);

         try {
            // An IllegalArgumentException from painting the children is logged and printing
            // carries on with the floaters.
            super.paint(g);
         } catch (IllegalArgumentException iae) {
            System.out.println("IllegalArgumentException thrown by a Swing component");
            System.out.println("WebWindow Recovering...");

         }

         Enumeration floaters = m_floaters.elements();
         while (floaters.hasMoreElements()) {
            View fv = (View) floaters.nextElement();
            Rectangle alloc = fv.getBounds();
            if (alloc != null) {
               fv.paint(g, alloc);
            }
         }
      }

      // Headers and footers are drawn unscaled, in the coordinates of the format passed in.
      g2d.setTransform(origTransform);
      g2d.setClip((int) pf.getImageableX(), (int) pf.getImageableY(),
              (int) pf.getImageableWidth(), (int) pf.getImageableHeight());

      if (printSpecs.printHeaderFooters) {
         printHeaderFooter(g2d, pf, pageIndex);
      }

      return Printable.PAGE_EXISTS;
   }


}
