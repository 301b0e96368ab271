package horst.webwindow;

/**
 * The view of a CENTER element: a block whose lines are centred. A paragraph directly inside it is
 * centred too (ParagraphView.initFromAtts).
 */
public class CenterView extends BlockView {

	public CenterView(Element elem, View parent, Document doc, TextAtts a, HTMLPane pane) {
		super(elem, parent, doc, a, pane);
		m_alignment = CENTER_ALIGN;
	}
}
