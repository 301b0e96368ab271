package horst.webwindow.controls.o2;

import java.awt.Label;

/**
 * A one-line label for O2.multiLineLabel. The alignment is an O2 constant: C centres, E aligns
 * right, any other value left.
 */
public class O2Label extends Label
{
  public O2Label(String text, int alignment)
  {
    super(text, alignment == O2.C ? CENTER : (alignment == O2.E ? RIGHT : LEFT));
  }
}
