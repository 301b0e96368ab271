/*
 * Maps an element's numeric type to the View subclass that renders it, passing the five
 * constructor arguments through unchanged. Several types share one class; for example, four types
 * become BlockView. Any type not listed becomes an InvisibleView, so createView always returns a
 * new view and never null. Only type 9 also looks at the pane's properties before choosing a
 * class.
 */
package horst.webwindow;

public class ViewFactory
{
	public View createView(Element elem, View parent, Document doc,
	TextAtts atts, HTMLPane pane)
	{
		View v = null;

		switch (elem.getType())
		{
			case 29:
				v = new DIVView(elem, parent, doc, atts, pane);
				break;

			case 2:
				v = new TableView(elem, parent, doc, atts, pane);
				break;

			case 3:
				v = new TableRow(elem, parent, doc, atts, pane);
				break;

			case 12:
				v = new CenterView(elem, parent, doc, atts, pane);
				break;

			case 1:
				v = new BodyView(elem, parent, doc, atts, pane);
				break;

			case 4:
			case 5:
				v = new TableCell(elem, parent, doc, atts, pane);
				break;

			case 0:
			case 82:
			case 64:
			case 66:
				v = new BlockView(elem, parent, doc, atts, pane);
				break;

			case 21:
				v = new BlockQuoteView(elem, parent, doc, atts, pane);
				break;

			case 11:
				v = new ImageView(elem, parent, doc, atts, pane);
				break;

			case 6:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			   v = new ParagraphView(elem, parent, doc, atts, pane);
		      break; 
				
			case 9:
				// Type 9 becomes a CharacterBreakTextView when the pane property characterBreak is set,
				// and a TextView otherwise. This reads pane.m_props, so a null pane fails here.
				if (pane.m_props.characterBreak)
				{
					v = new CharacterBreakTextView(elem, parent, doc, atts, pane);
				}
				else
					v = new TextView(elem, parent, doc, atts, pane);
				break;

			case 22:
			case 23:
			case 24:
			case 79:
				v = new ListView(elem, parent, doc, atts, pane);
				break;

			case 25:
			case 26:
			case 27:
				v = new ListItemView(elem, parent, doc, atts, pane);
				break;

			case 30:
			case 31:
			case 32:
				v = new ComponentView(elem, parent, doc, atts, pane);
				break;

			case 20:
				v = new HRView(elem, parent, doc, atts, pane);
				break;

			case 7:
				v = new BRView(elem, parent, doc, atts, pane);
				break;

			case 35:
				v = new FrameSetView(elem, parent, doc, atts, pane);
				break;

			case 36:
				v = new FrameView(elem, parent, doc, atts, pane);
				break;

			case 43:
				v = new AppletView(elem, parent, doc, atts, pane);
				break;

         case 83:
            v = new NBSPView(elem, parent, doc, atts, pane);
            break;

         //--- PlaceHolderViews:
			case 8:
			// Type 10 is one of the placeholder types; ViewLine skips its bottom-alignment shift
			// for this type.
			case 10:
			case 38:
			case 40:
			case 41:
			case 42:
			case 46:
			case 48:
			case 52:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 65:
			case 68:
			case 72:
			case 73:
			case 74:
				v = new PlaceHolderView(elem, parent, doc, atts, pane);
				break;

			// default view
			default:
				// Every type without its own case, including values not yet defined, still gets a
				// view object.
				v = new InvisibleView(elem, parent, doc, atts, pane);
				break;
		}

		return v;
	}
}
