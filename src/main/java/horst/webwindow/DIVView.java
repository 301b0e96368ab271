package horst.webwindow;

//
// A block level view that may be positioned absolutely.<BR>
//
//
public class DIVView extends BlockView
{
  //
  // Element position and dimensions, -1 if not set.
  //
  //
  int left, top, width, height;

  //
  // If <code>absolutePositioned<code> : the element is not part of the ordinary flow of content.
  //
  //
  boolean absolutePositioned;


  //
  // Returns the set width / height, or the block view's preferred span if not set.
  //
  protected int getPreferredSpan(int axis)
  {
      // Axis 0 uses width and axis 1 uses height. Any other axis gives 0.
      switch (axis)
      {
          case Y_AXIS :
          {
              if (width > -1) return width;
              return super.getPreferredSpan(axis);
          }

          case X_AXIS :
          {
              if (height > -1) return height;
              return super.getPreferredSpan(axis);
          }
      }

      return 0;

  } // end getPreferredSpan()


  //
  //
  protected void init()
  {
     // -1 marks every dimension as unset, so getPreferredSpan falls back to the block view's span
     // until a value is set.
     left = top = height = width = -1;
     m_alignment = UtilBase.alignmentFrom(false, LEFT_ALIGN, "align", m_elem.getAttributes());
     super.init();
  }


  //
  //
  protected boolean isAbsolutePositioned()
  {
     return absolutePositioned;
  }


  //
  // Construct visual representation of div object.
  //
  //
  public DIVView(horst.webwindow.Element elem, View parent, Document doc, TextAtts atts, HTMLPane pane)
  {
     super(elem, parent, doc, atts, pane);
  }


} // end class DIVView
