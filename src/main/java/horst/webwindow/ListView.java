package horst.webwindow;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Hashtable;

/*
  A component based view to implement an UL/OL/MENU/DIR view
  @seealso ListItemView
*/
class ListView extends BlockView {
  String  start;                // start type for list if applicable
  Font    font;                 // font for generating bullets with
  int     listType;             // 0 numbers, 1 upper case, 2 lower case, 3 none

  // letters used for lettered lists
  static char letters[] = { 
    'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 
    'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 
    'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 
    'y', 'z'};

  ListView( Element element, View parent, Document document, TextAtts atts,
            HTMLPane htmlpane ) {
      super( element, parent, document, atts, htmlpane );
      font = atts.font;
      initFromAtts();
  }

  // next letter in the alphabet, wrapping to 'a'; non-letters are returned unchanged
  private String nextLetter( String s ) {
    // s must be non-empty. The result is always lower case, so callers re-uppercase it for
    // upper-case lists.
    char c = s.charAt( 0 );
    int i=0;
    for ( ; i<letters.length; i++ ) {
      if ( c == letters[i] ||
          c == Character.toUpperCase( letters[i] ) ) {
        break;
      }
    }
    if ( i >= letters.length )
      return s;
    i++;
    if ( i < letters.length )
      return String.valueOf( letters[i] );
    else
      return String.valueOf( letters[0] );
  }

  // On first gettting called, let all children know ready for insets
  protected void init() {
    int i;
    
    // m_bInitialized is only set for type 23, so other types rerun this block and reapply the
    // 15-pixel inset on every call.
    if ( !m_bInitialized ) {
      setInsets( 0, 15, 0, 0 );  /* starting inset */
      if ( getElementType() == 23 )  {
        // For numbered list, need to see how big biggest number is
        if ( m_children != null ) {
          int labelWidth = 0;
          if ( listType == 0 ) {
            int num = 1;
            // A start that is missing, unparsable or not positive falls back to 1.
            if ( start != null ) {
              Integer val = UtilBase.getInteger( start );
              if ( val != null && val.intValue() > 0 ) {
                num = val.intValue();
              }
            }
            // Only ListItemView children are numbered, so other children do not use up a number.
            // Start "3" with three items gives "3.", "4." and "5.".
            for ( i=0; i<m_children.length; i++ ) {
              if ( m_children[i] instanceof ListItemView ) {
                ListItemView  childView =  ( ListItemView )m_children[i];
                Font childFont = childView.font;
                FontMetrics childMetrics = 
                  Toolkit.getDefaultToolkit().getFontMetrics( childFont );
                String label = ( new StringBuffer( 
                          String.valueOf( num ) )).append(".").toString();
                int width = childMetrics.stringWidth( label );
                // Tracks the widest label across all items, each measured in its own font.
                labelWidth = Math.max( width, labelWidth );
                childView.setInsetText( label );
                num++; 
              }
            }
          } else if ( listType == 1 ||
                      listType == 2 ) {
            String letter = "a";
            if ( listType == 1 )
              letter = letter.toUpperCase();
            for ( i=0; i<m_children.length; i++ ) {
              if ( m_children[i] instanceof ListItemView ) {
                ListItemView  childView =  ( ListItemView )m_children[i];
                Font childFont = childView.font;
                FontMetrics childMetrics = 
                  Toolkit.getDefaultToolkit().getFontMetrics( childFont );
                String label = ( new StringBuffer( String.valueOf( letter ) )).append(".").toString();
                int width = childMetrics.stringWidth( label );
                labelWidth = Math.max( width, labelWidth );
                childView.setInsetText( label );
                letter = nextLetter( letter );
                // After "Z." the labels wrap back to "A.".
                if ( listType == 1 )
                  letter = letter.toUpperCase();
              }  
            }
          } 
          // For example, a widest label of 18 pixels gives a left inset of 24. For listType 3 no
          // labels are set and the inset is just 6.
          labelWidth += 6;  /* pad it to get a little space around number */
          for ( i=0; i<m_children.length; i++ ) {
            if ( m_children[i] instanceof ListItemView ) {
              ( (ListItemView)m_children[i] ).setLeftInset( labelWidth );
            }
          }
        }
        m_bInitialized = true;
      }
    }
    // Always called, after the insets are set, so children see them.
    super.init();
  }

  // initialize from the view attributes
  protected void initFromAtts() {
    // define the list type to be numbers, letters or nothing
    listType = 3;
    // Without an attribute table, listType stays 3 even for type 23.
    Hashtable attrs = m_elem.getAttributes();
    if ( attrs != null ) {
      start = (String)attrs.get( "start" );
      String type = (String)attrs.get( "type" );
      if ( type != null ) {
        // The comparison is case-sensitive. Any other type value leaves listType at 3 (no labels).
        if ( type.equals( "A" ) )
          listType = 1;
        else if ( type.equals( "a" ) )
          listType = 2;
        else if ( type.equals( "1" ) )
          listType = 0;
      } else {
        // an OL without a type defaults to numbers
        if ( getElementType() == 23 )
          listType = 0;
      }
    }
  }
  
  protected boolean isWrappable() {
      return true;
  }
}
