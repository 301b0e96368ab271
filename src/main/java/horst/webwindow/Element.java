package horst.webwindow;

import horst.webwindow.parser.HTMLDefs;

import java.util.Hashtable;
import java.util.Vector;

//
// Leaf representation of documents.
//
//
public class Element
{
   // HTML tag type code.
   //
   //
   int type;


   // <code>Hashtable</code> of Multi-Value Html attributes.
   //
   //
   Hashtable attributes;


   // Vector of children nodes.
   //
   //
   Vector m_children;


   // Current start position of this element's contents.
   //
   //
   int currentStart;


   // Real textstring start position.
   //
   //
   int start;


   // String length.
   //
   //
   int length;


   // Current length of this element's contents.
   //
   //
   int currentLength;


   // Element with focus ?
   // Indicator field used for FORM objects or Link elements.
   //
   //
   boolean focused;


   //
   //
   public Element(int type, Hashtable attributes)
   {
      // Start -1 and length 0 mark an element that has no text position.
      this (type, attributes, -1, 0);
   }

   //
   //
   public Element(int type, Hashtable attributes, int start, int length)
   {
      // The fourth argument is stored unchanged as both length and currentLength. The current
      // positions start out equal to the real ones.
      this.start = start;
      this.currentStart = start;

      this.length = length;
      this.currentLength = length;

      this.type = type;
      this.attributes = attributes;
   }


   public void addElement (Element el)
   {
      // The child vector is created lazily. getElementAt and getElementCount treat a null vector
      // as having no children.
      if (m_children == null)
         m_children = new Vector (2);

      m_children.addElement (el);
   }


   // De-references element's attributes and string properties.
   //
   //
   public void dereference()
   {
      // Clears the attribute table in place, so anyone holding it through getAttributes() sees it
      // emptied as well.
      if (this.attributes != null)
         this.attributes.clear();

      if (m_children != null)
         m_children.removeAllElements();

      this.focused = false;
   }


   // Returns attribute value identified by specified key or null if key could not be resolved.
   //
   //
   public Object getAttribute (Object attributeName)
   {
      if (attributes == null) return null;

      return this.attributes.get(attributeName);
   }


   // Returns all attributes as a hashtable.
   //
   //
   public Hashtable getAttributes()
   {
      return this.attributes;
   }


   public Element getElementAt (int index)
   {
      if (m_children == null)
         return null;

      // With children present, an index out of range throws from Vector.elementAt. With no
      // children, any index returns null.
      return (Element) m_children.elementAt (index);
   }


   public int getElementCount ()
   {
      if (m_children == null)
         return 0;

      return m_children.size ();
   }


   // Returns name of tag attribute.
   //
   //
   public String getName()
   {
      return HTMLDefs.getName(this.type);
   }


   // Returns type of tag attribute.
   //
   //
   public int getType()
   {
      return this.type;
   }


   // Returns current focus state.
   //
   //
   public boolean hasFocus()
   {
      return this.focused;
   }


   // Returns <code>true</code> if attribute object is part of this element.
   //
   //
   public boolean isAttributeDefined (Object attributeName)
   {
      if (attributes == null) return false;

      return this.attributes.containsKey(attributeName);
   }


   // Tests if tag passed is of specified type.
   //
   //
   public boolean isType(int tagType)
   {
      return this.type == tagType;
   }


   // Sets attribute at specified key with specified attribute value object.
   //
   //
   public void setAttribute(Object key, Object value)
   {
      // A null attribute table is created on the first write. Hashtable rejects null keys and
      // values with a NullPointerException.
      if (this.attributes == null)
         this.attributes = new Hashtable(1);

      this.attributes.put(key, value);
   }


   // Initializes string boundaries.
   //
   //
   public void setPointers(int startPos, int length)
   {
      this.start = startPos;
      this.currentStart = startPos;

      this.length = length;
      this.currentLength = length;
   }

} // end class Element
