package horst.webwindow;

import horst.webwindow.parser.CharBuffer;
import horst.webwindow.parser.HTMLTags;

import java.awt.Color;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//
// Blueprint Horst document.
//
//
public class Document
{
   // HTML tag definitions.
   //
   static HTMLTags htmlTags;


   // Document text as one big <code>horst.webwindow.parser.CharBuffer</code>.
   //
   //
   CharBuffer text;


   // Color of link elements.
   //
   //
   Color linkColor;


   // Color of text elements.
   //
   //
   Color textColor;


   // Color of active link elements.
   //
   //
   Color activeLinkColor;


   // Base URL.
   //
   //
   URL baseURL;


   // Document URL.
   //
   //
   URL documentURL;


   // Sources contained within document.
   //
   //
   Vector sources;


   // Anchor references in document.
   //
   //
   Vector anchors;


   // Start position of selected text.
   // Value of -1 indicates no text selection present.
   //
   //
   int selectionStart;


   // End position of selected text.
   // Value of -1 indicates no text selection present.
   //
   //
   int selectionEnd;


   // Base element in document.
   //
   //
   Element baseElement;


   // Document element group store.
   //
   //
   Vector groups;


   //
   //
   public Document()
   {
      this.linkColor = Color.blue;
      this.textColor = Color.black;
      this.activeLinkColor = Color.red;

      // -1 in either field means no selection. Both fields are always reset together.
      this.selectionStart = this.selectionEnd = -1;
      this.groups = new Vector();

      this.sources = new Vector(5);
      this.anchors = new Vector(10);
   }


   //
   //
   public Element createElement(int type, Hashtable attributes, int startPos, int length)
   {
      return new Element(type, attributes, startPos, length);
   }


   //
   // De-Selects any text selection.
   //
   //
   public void deSelectText()
   {
      selectionStart = selectionEnd = -1;
   }


   protected void dereference()
   {
      this.sources.removeAllElements();
      this.anchors.removeAllElements();

      this.groups.removeAllElements();

      // htmlTags is static, so this clears it for every Document, not just this one.
      this.htmlTags = null;
   }


   // Returns anchor named <code>anchorName</code> or null
   // if anchorName could not be resolved to intenal reference.
   //
   //
   public Element getAnchor(String anchorName)
   {
      Element element;
      String name;

      // Linear scan; when names repeat, the first matching anchor wins.
      int size = this.anchors.size ();
      for (int i = 0; i < size ; i++)
      {
         element = (Element)this.anchors.elementAt (i);

         name = (String)element.getAttribute ("name");
         if (name != null)
         {
            // remove leading '#' chars.
            while (name.length() > 1 && name.charAt(0) == '#')
               name = name.substring (1);

            if (name.equalsIgnoreCase(anchorName))
               return element;
         }
      }

      return null;
   }


   public Element getBaseElement ()
   {
       return this.baseElement;
   }


   public URL getBaseURL()
   {
      return baseURL;
   }


   ElementGroup findGroup (Element a)
   {
      // Groups are searched in insertion order, and the first group containing the element is
      // returned.
      Enumeration enumeration = this.groups.elements ();
      while (enumeration.hasMoreElements())
      {
         ElementGroup g = (ElementGroup) enumeration.nextElement ();
         if (g.contains (a))
            return g;
      }

      return null;
   }


   // Returns text currently selected or <code>null</code> if no text is selected.
   //
   //
   public String getSelectedText()
   {
      if (isTextSelected())
      {
         // selectionEnd is inclusive: start 2 and end 5 copy 4 characters.
         char[] array = new char[(selectionEnd - selectionStart) + 1];

         // On out-of-range indices the exception is printed, and null is returned as for no
         // selection.
         try { this.text.getChars(selectionStart, selectionEnd + 1, array, 0); }
         catch (StringIndexOutOfBoundsException e) { System.out.println(e); return null; }

         return new String(array);
      }

      return null;
   }


   // Returns text from start index <code>startIndex</code> of length <code>length</code>.<BR>
   // Returns a zero-length array if parameters are out of bounds.
   //
   public char[] getText(int startIndex, int length)
   {
      char[] array = null;

      // Example: start 3 with length 4 needs a text of at least 7 characters. A zero or negative
      // length gives an empty array, never null.
      if (startIndex >= 0 && length > 0 && startIndex + length <= this.text.length())
      {
         array = new char[length];
         this.text.getChars(startIndex, startIndex + length, array, 0);
      }
      else array = new char[0];

      return array;
   }


   // Returns document text as <code>horst.webwindow.parser.CharBuffer</code>
   //
   //
   public CharBuffer getTextBuffer()
   {
      return this.text;
   }


   // Returns <CODE>true<CODE> if a text selection is present.
   //
   //
   public boolean isTextSelected()
   {
      return (selectionStart != -1 && selectionEnd != -1);
   }


   public void selectAll ()
   {
      selectionStart = 0;
      // The end index is inclusive. Empty text gives an end of -1, which isTextSelected reads as
      // no selection.
      selectionEnd = text.length () - 1;
   }

}
