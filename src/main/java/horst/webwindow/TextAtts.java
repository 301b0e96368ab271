/*
 * Holds the attributes a text run is drawn with (color, font, base font, underline,
 * super/subscript, line-start flag, link href and target) and turns HTML-style font size specs
 * into point sizes. The copy constructor copies each of these instance fields, so a nested run can
 * start from its parent's settings and change its own copy. getFontSize resolves relative
 * "+n"/"-n" sizes against a given font and passes absolute sizes to mapSize, which scales from
 * baseFont.
 */
package horst.webwindow;

import java.awt.Color;
import java.awt.Font;

public class TextAtts {
  static Color defaultColor = Color.black;
  Color color = defaultColor;
  Font font;
  Font baseFont;
  boolean underlined = false;
  boolean superscript = false;
  boolean subscript = false;
  boolean startOfLine = false;
  private static int smallStep = 2;
  private static int bigStep = 4;
  String m_href, m_target;

  public TextAtts(TextAtts txAtt) {
    this.font = txAtt.font;
    this.baseFont = txAtt.baseFont;
    this.underlined = txAtt.underlined;
    this.superscript = txAtt.superscript;
    this.subscript = txAtt.subscript;
    this.color = txAtt.color;
    this.startOfLine = txAtt.startOfLine;
    this.m_href = txAtt.m_href;
    this.m_target = txAtt.m_target;
  }

  public TextAtts(Font font, Font baseFont) {
    this.baseFont = baseFont;
    this.font = font;
  }

  /**
   * A '+' anywhere adds n*bigStep with no upper limit; a '-' subtracts n*smallStep but never goes
   * below size "1"; otherwise the spec is absolute. With f and base at 12, "-2" gives 12-4=8, and
   * "-3" gives 6, which is clamped to 8. If the number after the sign does not parse, f's size is
   * returned unchanged.
   */
  public int getFontSize(Font f, String fsize) {
    int fSize = f.getSize();
    int idx;
    fsize = fsize.trim();
    if ( ( idx = fsize.indexOf('+')) != -1)
    {
      Integer num = UtilBase.getInteger(fsize.substring(idx + 1));
      if (num != null)
        fSize += num.intValue() * bigStep;
    }
    else if ( ( idx = fsize.indexOf('-')) != -1)
    {
      int min = mapSize("1");
      Integer num = UtilBase.getInteger(fsize.substring(idx + 1));
      if (num != null) {
        fSize -= num.intValue() * smallStep;
        if (fSize < min)
          fSize = min;
      }
    }
    else
      fSize = mapSize(fsize);
    return fSize;
  }

  /**
   * Needs an exact match. With base 12, "1" gives 8, "2" gives 10, "3" gives 12, "4" gives 16 and
   * "7" gives 28. Any other string, including "0" or an untrimmed " 3", falls back to the base
   * size.
   */
  public int mapSize(String size) {
    int baseSize = baseFont.getSize();
    if (size.equals("1"))
      return baseSize - 2 * smallStep;
    else if (size.equals("2"))
      return baseSize - 1 * smallStep;
    else if (size.equals("3"))
      return baseSize;
    else if (size.equals("4"))
      return baseSize + 1 * bigStep;
    else if (size.equals("5"))
      return baseSize + 2 * bigStep;
    else if (size.equals("6"))
      return baseSize + 3 * bigStep;
    else if (size.equals("7"))
      return baseSize + 4 * bigStep;
    else
      return baseSize;
  }
}
