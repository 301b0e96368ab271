package horst.webwindow.controls.o2;

import java.awt.Choice;

/**
 * The pulldown that O2.select selects in; java.awt.Choice has both select methods.
 */
public class O2Choice extends Choice
{
}
