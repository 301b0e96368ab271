package horst.webwindow;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.net.URL;
import java.util.Date;

/**
 * Holds the printing specifications so they do not have to be
 * passed around separately.
 */

public class PrintSpecs {

  int       firstPage;  
  int       lastPage;  
  int       copies;

  int       pageWidth;  
  int       pageHeight; 

  PageFormat  pageFormat;
  URL         url;
  Date        date;
  /**
   * Default print font is 10-point plain Serif, used unless the caller replaces it.
   */
  Font        font = new Font( "Serif", Font.PLAIN, 10 );
  boolean     printToFile;
  boolean     showDialog;
  boolean     collate;

  /**
   * 1 = browser mode printing: each page prints its slice of the laid-out document.
   */
  int         printMode;
  /**
   * Height of the gap between two page slices, in layout pixels.
   */
  int         pageBreakHeight;
  boolean     showImages;
  boolean     printHeaderFooters;
  /**
   * Shrinks the page to fit the imageable area.
   */
  boolean     autoFit;

  public PrintSpecs() {
  }
}
