package horst.webwindow.controls.o2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;

/**
Define constants, and some utility routines.

** SOURCE COMMENTARY

I set all access to static fields through routines.
I do this because I want to be able to change implementations
in the future.

**/
public class O2
{
	public static final int C = 10;   // For HAlign, VAlign, Anchor.
	public static final int E = 13;
	public static final int N = 11;
	public static final int NE = 12;
	public static final int NW = 18;
	public static final int S = 15;
	public static final int SE = 14;
	public static final int SW = 16;
	public static final int W = 17;
	public static final int F = 100;  // For Fill
	public static final int R = 0;    // For HAlign

	public static final int DEFAULT_PAD = 4;
	public static final int DEFAULT_DOUBLECLICKMS = 500;
	public static final int LAF_DEFAULT = 0;

	private static int lookAndFeel = LAF_DEFAULT;
	private static int pad = DEFAULT_PAD;
	private static int choiceNRows = 8;
	private static int doubleClickMS = DEFAULT_DOUBLECLICKMS;
	private static Font arrowFont;
	private static O2Caret caret;

/**
Init GridBagConstraints and add comp to c.
An anchor of F means fill in both directions, anchored at W.
**/

	public static void constrain(Container c, Component comp,
										int gx, int gy,
										int gw, int gh,
										int wx, int wy, int pad, int anchor) {
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = gx;
		g.gridy = gy;
		g.gridwidth = gw;
		g.gridheight = gh;
		g.weightx = wx;
		g.weighty = wy;
		g.insets = new Insets(pad, pad, pad, pad);
		// F is not a real GridBagConstraints anchor, so it is swapped for W here and turned into
		// BOTH fill on the next line. Any other value, R included, is passed through unchanged as
		// the anchor.
		g.anchor = (anchor == F) ? W : anchor;
		g.fill = (anchor == F) ? g.BOTH : g.NONE;

		((GridBagLayout) c.getLayout()).setConstraints(comp, g);
		c.add(comp);
	}

/**
Draw a beveled or benign box with the given proportions.
**

** SOURCE COMMENTARY --
The upper left corner of the box is translated to (x,y).

**/

	public static void drawBox(Graphics gra, int x, int y, int w, int h,
										boolean isDepressed, boolean isBeveled,
										Color fillColor) {
		int[] xpts = new int[3];
		int[] ypts = new int[3];

		if (isBeveled) {
			//  Outermost triangle(s).
			xpts[0] = x;     ypts[0] = y + h - 1;
			xpts[1] = x;     ypts[1] = y;
			xpts[2] = x + w - 1;   ypts[2] = y;
			gra.setColor(isDepressed ? Color.white : Color.gray);
			gra.drawPolyline(xpts, ypts, 3);

			xpts[1] = x + w - 1;  ypts[1] = y + h - 1;
			gra.setColor(isDepressed ? Color.black : Color.white);
			gra.drawPolyline(xpts, ypts, 3);

			//  Inner triangle(s).
			xpts[0] = x + 1;   ypts[0] = y + h - 2;
			xpts[1] = x + 1;   ypts[1] = y + 1;
			xpts[2] = x + w - 2;  ypts[2] = y + 1;
			gra.setColor(isDepressed ? Color.lightGray : Color.black);
			gra.drawPolyline(xpts, ypts, 3);

			xpts[1] = x + w - 2;  ypts[1] = y + h - 2;
			gra.setColor(isDepressed ? Color.gray : Color.lightGray);
			gra.drawPolyline(xpts, ypts, 3);

			//  Finally fill the box itself.
			if (fillColor != null) {
				gra.setColor(fillColor);
				gra.fillRect(x+2, y+2, w-4, h-4);
			}
		}
		else {
			//  Outermost triangle(s).
			xpts[0] = x;   ypts[0] = y + h - 1;
			xpts[1] = x;   ypts[1] = y;
			xpts[2] = x + w - 1;  ypts[2] = y;
			gra.setColor(isDepressed ? Color.white : Color.black);
			gra.drawPolyline(xpts, ypts, 3);

			xpts[1] = x + w - 1;  ypts[1] = y + h - 1;
			gra.setColor(isDepressed ? Color.black : Color.white);
			gra.drawPolyline(xpts, ypts, 3);

			//  Finally fill the box itself.
			if (fillColor != null) {
				gra.setColor(fillColor);
				gra.fillRect(x+1, y+1, w-2, h-2);
			}
		}
	}

/**
Draw a checkmark inside a box of width w that is anchored at x,y.
Checked draws in black, unchecked in gray.
**/

  public static void drawCheck (Graphics gra, int x, int y, int w,
											   boolean isChecked) {
    int w_2 = w / 2;
    int w_4 = w / 4;
    int thick = w_4;
    int xy = (w - w_2 - w_4) / 2;

    x += xy; y += xy;
    int[] xpts = new int[6];
    int[] ypts = new int[6];

    xpts[0] = x + w_4 + w_2;  ypts[0] = y;
    xpts[1] = x + w_4;    ypts[1] = y + w_2;
    xpts[2] = x;        ypts[2] = y + w_2 - w_4;
    xpts[3] = x;        ypts[3] = y + w_2 - w_4 + thick;
    xpts[4] = x + w_4;    ypts[4] = y + w_2 + thick;
    xpts[5] = x + w_4 + w_2;  ypts[5] = y + thick;

    gra.setColor(isChecked ? Color.black : Color.gray);
    gra.fillPolygon(xpts, ypts, 6);
  }

/**
Draw a beveled or benign circular box of the given width,
anchored at x,y.
**/

	public static void drawCircularBox (Graphics gra, int x, int y, int boxWidth,
													boolean isDepressed, Color fillColor) {
		if (fillColor != null) {
			gra.setColor(fillColor);
			if (isDepressed)
				gra.fillOval(x + 2, y + 2, boxWidth - 4, boxWidth - 4);
			else
				gra.fillOval(x + 1, y + 1, boxWidth - 2, boxWidth - 2);
		}

		gra.setColor(isDepressed ? Color.gray : Color.black);
		gra.drawArc(x, y, boxWidth, boxWidth, 45, 180);

		if (isDepressed) {
			gra.setColor(Color.black);
			gra.drawArc(x + 1, y + 1, boxWidth - 2, boxWidth - 2, 45, 180);
		}

		gra.setColor(Color.white);
		gra.drawArc(x, y, boxWidth, boxWidth, 225, 180);

		if (isDepressed) {
			gra.setColor(Color.lightGray);
			gra.drawArc(x + 1, y + 1, boxWidth - 2, boxWidth - 2, 225, 180);
		}
	}

/**
Draw a checkmark inside a circular box that is anchored at x,y.
**/

	public static void drawCircularCheck (Graphics gra, int x, int y, int w,
														   boolean isChecked) {
    int linewidth = (w < 12) ? 1  // Below 12.
              : ((w <= 18) ? 2    // 12 through 18.
              : 4);         // Anything greater than 18.
    
		int pad = 2 + linewidth;
		int dotWidth = w - 2 * pad;

		gra.setColor(isChecked ? Color.black : Color.gray);
    
    x += pad; y += pad;
		gra.fillOval(x, y, dotWidth, dotWidth);
	}

/**
Draw a dotted rectangle in the given graphics context.
**/

	public static void drawDottedRect(Graphics gra,
									   int x, int y,
									   int width, int height) {
		int x_width = x + width, y_height = y + height;

		for (int i = x; i <= x_width; i += 2) {
			gra.drawLine(i, y, i, y);
			gra.drawLine(i, y_height, i, y_height);
		}
		for (int i = y; i <= y_height; i += 2) {
			gra.drawLine(x, i, x, i);
			gra.drawLine(x_width, i, x_width, i);
		}
	}

/**
Draw the given string at x,y with the given graphics context.
If isIndented false then draw a white shadow and a darker string
as an embossed effect.
**/

	public static void drawString(Graphics gra, String str, int x, int y,
									boolean isIndented, Color darkColor, Color defaultColor) {
		if (isIndented) {
			gra.setColor(defaultColor);
			gra.drawString(str, x, y);
		}
		else {
			gra.setColor(Color.white);
			gra.drawString(str, x + 1, y);
			gra.setColor(darkColor.darker());
			gra.drawString(str, x    , y - 1);
		}
	}

/**
Returns x closest to x which will ensure that a box of width w fits on screen.
**/

	public static int ensureOnScreenX(int x, int w) {
		 // The min keeps the right edge on screen and the max keeps the left edge on screen, so
		 // the left edge wins. A box of width 1200 on a 1024-wide screen gives 0, and x=900 with
		 // w=200 gives 824.
		 return Math.max(Math.min(x, screenWidth() - (w)), 0);
	}

/**
Returns y closest to y which will ensure that a box of height h fits on screen.
**

** SOURCE COMMENTARY --
30 pixels are left free at the bottom for a taskbar.
**/

	public static int ensureOnScreenY(int y, int h) {
		// This uses the same clamping as ensureOnScreenX but keeps 30 pixels free at the bottom.
		// On a 768-high screen with h=100, any y above 638 becomes 638.
		return Math.max(Math.min(y, screenHeight() - (h) - 30), 0);
	}

	public static String fileDialog (Frame f,
										String title, int mode,
										String dir, String file) {
		// The wait cursor only covers building and placing the dialog. It is reset before the
		// modal setVisible blocks.
		f.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		FileDialog dialog = new FileDialog(f, title, mode);

		// An empty dir leaves the dialog's default directory in place. A null dir throws here.
		if (dir.length() > 0)
			dialog.setDirectory(dir);
		dialog.setFile(file);
		dialog.pack();

		Rectangle r = f.getBounds();
		setLocation(dialog, r.x, r.y);
		f.setCursor(Cursor.getDefaultCursor());
		dialog.setVisible(true);

		String str = dialog.getFile();
		// A cancelled dialog returns getFile() as null, and that becomes "". On success the
		// directory and the file name are simply joined.
		return (str == null) ? "" :
					(dialog.getDirectory() + dialog.getFile());
	}
	
	
	
	public static Font getArrowFont() {
		if (arrowFont == null)
			arrowFont = new Font("Dialog", Font.PLAIN, 12);
		return arrowFont;
	}

/**
return global O2Caret, start thread, which waits until the caret gets a component.
**

** SOURCE COMMENTARY --
Will, should, or must be called first time with the awt thread as
the current thread.
<p>
Detail -- I create the O2Caret thread with a priority one
higher than my caller's thread.

**/

	public static O2Caret getCaret ()   {
		// The lazy creation is unsynchronized, so only one thread may make the first call, or two
		// carets could be started.
		if (caret == null) {
			caret = new O2Caret();
			Thread th = new Thread (caret);
			caret.setThread(th);
			th.setPriority(Thread.currentThread().getPriority() + 1);
			// As a daemon the caret thread lets the program end once its windows are gone.
			th.setDaemon(true);
			th.start();
			// The caret thread parks itself in O2Caret.run until setComponent gives it a component.
			// The extra priority only gets past Thread.MAX_PRIORITY if the caller already runs at the
			// maximum, in which case setPriority throws.
		}

		return caret;
	}

	public  static int  getChoiceNRows ()     { return choiceNRows; }
/**
Return the string contents of the system clipboard, or "" if none.
**/

	public static String getClipboard ()   {
		try {
			Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable transferObj = clipBoard.getContents("");

			if (transferObj == null)
				return "";

			Object strObj = transferObj.getTransferData(DataFlavor.stringFlavor);
			if (strObj == null)
				return "";
			else
				return (String) strObj;
		} catch(Throwable e) {}
		return "";
	}

/**
Get an O2Spacer appropriate for the bottom right corner of
a O2Panel/GridBagLayout.
**/

public static O2Spacer getCorner () { return new O2Spacer(14, 14); }

/**
Return milliseconds to determine whether or not two clicks by the user
for a choice list belong to a double click.
**/

	public static int getDoubleClickMS ()   { return doubleClickMS; }

/**
Load an image, block as we are doing it.
**

** SOURCE COMMENTARY --
I wait until the Toolkit tells me that it's ready.
The final condition ensures that we won't block forever
if the toolkit never finishes.
<p>
Note, that this version of getImage (3 parameter version)
blocks, despite its name.

**/

	public static Image getImage(String dir, String file, int timeot_ms) {
		Image img = null;

		try {
			if (!isFile(dir, file)) {
				System.err.println("GUI.getImage: File doesn't exist: " + dir + file);
				return null;
			}

			Toolkit tk = Toolkit.getDefaultToolkit();
			img = tk.getImage (dir + file);

			// The timeout is counted in 100 ms polls and the remainder is dropped, so 2000 gives
			// 20 polls. After the last poll the image is asked once more, so one that is ready
			// by then, or at once under a timeout below 100, is returned.
			int timeot_count = timeot_ms / 100, i = 0;
			for (; i < timeot_count && tk.prepareImage(img, -1, -1, null) == false; ++i)
				sleep(100);
			if (i >= timeot_count && tk.prepareImage(img, -1, -1, null) == false) {
				System.err.println("GUI.getImage: Timeout while loading: " + dir + file);
				return null;
			}
		} catch (Throwable e) {
			System.err.println("GUI.getImage threw exception:\n" + e.toString());
			return null;
		}

		return img;
	}

	public  static int  getLookAndFeel()      { return lookAndFeel; }
	public  static int  getPad()              { return pad; }

/**
What is a good height for a string, given its fontMetrics?
**/

	public  static int  getStringHeight(FontMetrics fm) {
		// This trims the full font height to about 70%, for example 16*7/10-1 = 10. Integer math
		// does the multiply before the divide so the fraction is not lost.
		return fm.getHeight() * 7/10 - 1;
	}

	public static void init ()                { }

/**
Does the IO system claim that it is a File?
**/

	public static boolean isFile(String dir, String file) {
		try {
			return new File(dir, file).isFile();
		} catch(Exception e) {
			return false;
		}
	}

/**
Returns true (false) if c is (not) printable.
**

** SOURCE COMMENTARY --
<p>
The second arm of the || allows 8-bit values that may be part
of a multibyte character set.

**/

	public static final boolean isPrintable (int c) {
		// The range 127 to 159 (DEL and the C1 controls) is excluded. So is everything above 255,
		// which makes any non-Latin-1 char count as unprintable.
		return c >= ' ' && c < 127 //all of ASCII, upper range
			|| c >= 160 && c <= 255; // ISO-8859-1, lower range
	}

/**
Replace all chars of string (value) that are not printable
chars with a space.
**

** SOURCE COMMENTARY --
This is handy in the case where you have pasted data from the
clipboard into a TextArea.

**/
public  static final String  makePrintable (String str) {
	char[] ca = str.toCharArray();
	int nChar = ca.length;

	for (int i = 0; i < nChar; ++i)
		if (!isPrintable(ca[i]))
			ca[i] = ' ';

	return new String(ca);
}

/**
Returns value bounded between [min, max].
**/

	public static final int minMax (int min, int max, int val)
		{ return (val < min) ? min : (val > max) ? max : val; }

/**
Takes a big string and breaks it up into separate lines.
Returns Panel with them as O2Labels.
Break on linefeed if present, else break on carriage return.
**

** SOURCE COMMENTARY --
A line starting with "<tt>" switches to a monospace font,
one starting with "</tt>" switches back.

**/

	public static Panel  multiLineLabel (String str, int alignment, boolean mono,
						int pts) {
		/**
		Find the break character.
		**/
		int breakChar = (str.indexOf('\n') >= 0) ? '\n' : '\r';  //Break on '\n'.
		// Each line keeps only its first 1000 chars and the rest are dropped without notice.
		int i, strLen = str.length(), nLineMax = 1000;
		char[] linebuf = new char[nLineMax];
		int linebufndx = 0;
		Panel panel = new Panel();
		Font f = null;

		if (pts < 8 || pts > 24)
			pts = 12;
		// An out-of-range size falls back to 12 before the decrement, so the fonts used always run
		// from 7 to 23.
		pts -= 1;

		panel.setLayout(new GridLayout(0, 1));

		for (i = 0; i < strLen; ++i) {
			char c = str.charAt(i);

			if (c != '\r' && c != '\n' && linebufndx < nLineMax)
				linebuf[linebufndx++] = c;

			// The last char always closes a line, so text without a trailing separator is not
			// lost. A trailing separator does not add an empty label, but two separators in a row
			// do.
			if (c == breakChar || (i == strLen - 1)) {
				String s = new String(linebuf, 0, linebufndx);

				// A tag is only seen at the start of a line, and "<tt>" and "</tt>" are each
				// stripped once. The mono state carries over to the lines that follow.
				if (s.startsWith("<")) {
					if (s.startsWith("<tt>") || s.startsWith("<TT>")) {
						mono = true;
						s = s.substring(4);
					}

					if (s.startsWith("</tt>") || s.startsWith("</TT>")) {
						mono = false;
						s = s.substring(5);
					}
				}
				O2Label label = new O2Label(s, alignment);

				if (mono) {
					// The monospaced font is made once and shared by every mono label in this
					// panel.
					if (f == null)
						f = new Font("Monospaced", Font.PLAIN, pts);
					label.setFont(f);
				}

				panel.add(label);
				linebufndx = 0;
			}
		}
		return panel;
	}

	public static int screenHeight() {
		return Toolkit.getDefaultToolkit().getScreenSize().height;
	}

	public static int screenWidth() {
		return Toolkit.getDefaultToolkit().getScreenSize().width;
	}

	public static void  select (O2Choice choice, int n)  { choice.select(n); }
	public static void  select (O2Choice choice, String s)  { choice.select(s); }

/**
I set the bounds of a window, if that window
is off-screen I move it on-screen.  I don't deal
with hidden attributes of the window like minSize or maxSize.
**

** SOURCE COMMENTARY --

See comments at ensureOnScreenX and ensureOnScreenY for references to screen size.

**/

	public static void setBounds (Window w, int x, int y, int xwidth, int ywidth) {
		x = ensureOnScreenX(x, xwidth);
		y = ensureOnScreenY(y, ywidth);
		w.setBounds(x, y, xwidth, ywidth);
	}

/**
Set the number of rows that should show up in an O2Choice
pulldown.  Changes have no effect if O2Choice was created before
this method.
**/

	public static void setChoiceNRows (int n) { choiceNRows = validateChoiceNRows(n); }

/**
Put string s in the system clipboard.
Return "" if successful OTHERWISE return error text.
**/

	public static String   setClipboard (String s) {
		try
		{
			// The size cap applies only when os.name contains "Windows". Elsewhere any length is
			// tried.
			if (s.length() > 500000)
				if (System.getProperty("os.name").indexOf("Windows") >= 0)
					return "Error: Too much data (>500,000 characters)" +
						System.getProperty("line.separator") +
						"for the Windows Clipboard.";

			// String selection class specifies Transferable.
			Transferable transferStr = new StringSelection(s);
			Toolkit tk = Toolkit.getDefaultToolkit();
			Clipboard cp = tk.getSystemClipboard();
			// StringSelection also acts as its own ClipboardOwner, so the cast holds.
			cp.setContents(transferStr, (ClipboardOwner) transferStr);
		} catch (Throwable t) {
			// Exception - cannot set contents.
			return t.toString();
		}

		return "";
	}

/**
Set the cursor to the default for me.
**/

	public static void setDefaultCursor(Component c) {
			c.setCursor(Cursor.getDefaultCursor());
	}

	public static void   setDoubleClickMS (int n)      { doubleClickMS = O2.minMax(1, 5000, n); }
	/**
	 * The range 0..0 forces every look and feel to LAF_DEFAULT.
	 */
	public static void   setLookAndFeel   (int n)      { lookAndFeel = O2.minMax(0, 0, n); }
	public static void   setPad           (int n)      { pad = validatePad(n); }

/**
Set the icon of this Frame from an image file.
**/

	public  static String  setFrameIcon (Frame frame, String dir, String file) {
		Image img = getImage(dir, file, 2000);

		if (img != null)
			frame.setIconImage(img);
		return "";
	}

/**
Set the Top Left Corner of a Window to this x,y,
moved so that the window stays on screen.
**/

	public  static void  setLocation (Window w, int x, int y) {
		w.setLocation(ensureOnScreenX(x, w.getSize().width), ensureOnScreenY(y, w.getSize().height));
	}

/**
Set the cursor to indicate that I am waiting.
**/

	public static void setWaitCursor(Component c) {
			c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void showLeftWindow (Window w, Rectangle r) {
			Dimension d = w.getSize();
			// This places the window so its right edge meets r.x. The clamp in setLocation may
			// push it back onto the screen.
			showWindow(w, r.x - d.width, r.y);
	}

	public static void showOffsetWindow (Window w, Rectangle r) {
			showWindow(w, r.x, r.y + 20);
	}

	public static void showWindow(Window w, int x, int y) {
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d = w.getSize();

		// Shrink the window if it doesn't fit in the screen
		// less 10 pixels in x and 50 pixels in y.
		if (d.height > s.height - 50 || d.width > s.width - 10)
			showWindow(w, x, y, Math.min(d.width,  s.width  - 10),
								Math.min(d.height, s.height - 50));
		else {
			setLocation(w, x, y);
			w.setVisible(true);
		}
	}

/**
Set the bounds of the window, kept on screen, and show it.
**/

	public static void showWindow(Window w, int x, int y, int width, int height) {
		setBounds(w, x, y, width, height);
		w.setVisible(true);
	}

	public static void sleep (int msDuration) {
		if (msDuration <= 0)
			return;

		try	{ Thread.sleep(msDuration); }
		catch (Exception e) { }
	}

	public  static int  validateChoiceNRows (int n)
		{ return O2.minMax(3, 50, n); }

	public  static int  validatePad (int n)
		{ return O2.minMax(0, 20, n); }

}
