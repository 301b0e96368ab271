package horst.webwindow;

import java.awt.FontMetrics;
import java.util.Hashtable;
import java.util.Vector;

/*
For breaking a long word, we should allow appropriate Attributes
for the SubViews ... at least they should have different Elements.
*/
public class CharacterBreakTextView extends TextView {
	
	public CharacterBreakTextView(Element elem, TextView dupl, int start, int length, HTMLPane pane) {
		super(elem, dupl, start, length, pane);		
	}
	
	public CharacterBreakTextView(Element elem, View parent, Document doc, TextAtts a, HTMLPane pane) {
		super(elem, parent, doc, a, pane);
	}
    
    /*
     * splittable when more than one char and the first char fits
     */ 
	protected boolean canSplit(int width) {
		if ( !canWrap ) return false;
		char[] chars= getText();
		FontMetrics fm= getFontMetrics();
		if(chars.length>1 && fm.charWidth(chars[0])<width)
			return true;
		return false;
	}
	
	public int getMaximumWordLength() {
		if ( maxWordLength > -1 )
			return maxWordLength;
		maxWordLength= 0;
		FontMetrics fm= getFontMetrics();
		char[] chars= getText();
		for ( int i=0; i<chars.length; i++ ) {
			maxWordLength= Math.max(maxWordLength, fm.charWidth(chars[i]));
		}
		return maxWordLength;		
	}
		
	protected View[] split(int width) {
		char[] chars= getText();
		FontMetrics fm= getFontMetrics();
		int len= chars.length;
		int usedWidth= 0;
		int cut= 0;
		while(cut<len) {
			int cw= fm.charWidth(chars[cut]);
			if((usedWidth+cw)>width) break;
			usedWidth+= cw;
			cut++;
		}
				
		// need to preserve any link infos etc
		Hashtable atts= m_elem.getAttributes();
		Element left= new Element(9, atts, startPos, cut);
		// Note, left & right share same attributeset
		// copy over any hyperlink bibs
		boolean isLink= isLink();
		Vector linkGroup= m_doc.findGroup(m_elem);
		if(isLink && linkGroup!=null) {
			linkGroup.addElement(left);
			left.focused= m_elem.focused;
		}
		View leftView= new CharacterBreakTextView(left, this, startPos, cut, m_pane);
		if(cut==length) {
			return new View[]{leftView, null};
		}

		int rlen= Math.max(0, length - cut);
		Element right= new Element(9, atts, left.currentStart+left.length, rlen);
		if(isLink && linkGroup!=null) {
			linkGroup.addElement(right);
			right.focused= m_elem.focused;
		}
		View rightView= new CharacterBreakTextView(right, this, left.currentStart+left.length, rlen, m_pane);
		return new View[] { leftView, rightView };
	}
}
