/*
 * Keeps a linear browsing history as a Vector of URLs with m_ptr marking the current entry (-1
 * when empty). back and forward move the pointer and return null at either end.
 */
package horst.webwindow;

import java.io.Serializable;
import java.net.URL;
import java.util.Vector;

public class HistoryManager implements Serializable {

   Vector m_urls;
   int m_ptr;

   public HistoryManager() {
      m_urls = new Vector();
      m_ptr = -1;
   }

   /**
    * Adding after moving back drops forward entries: [A, B, C] with m_ptr 0 plus D gives [A, D].
    * An empty history has m_ptr equal to size - 1 (-1), so it appends.
    */
   public void add(URL url) {

      if (m_ptr != m_urls.size() - 1) {
         m_ptr++;
         m_urls.insertElementAt(url, m_ptr);
         for (int i = m_urls.size() - 1; i > m_ptr; i--) {
            m_urls.removeElementAt(i);
         }
      } else {
         m_urls.addElement(url);
         m_ptr = m_urls.size() - 1;
      }
   }

   public URL back() {

      if (m_ptr > 0 && m_ptr - 1 < m_urls.size()) {
         m_ptr--;
         return (URL) m_urls.elementAt(m_ptr);
      }
      return null;
   }

   public boolean canMoveBack() {
      return m_ptr > 0;
   }

   public boolean canMoveForward() {
      return m_ptr + 1 < m_urls.size();
   }

   public void clear() {
      m_urls.removeAllElements();
      m_ptr = -1;
   }

   public URL forward() {

      if (m_ptr + 1 < m_urls.size()) {
         m_ptr++;

         return (URL) m_urls.elementAt(m_ptr);
      }

      return null;
   }

   public int getURLPointer() {
      return m_ptr;
   }

   public Vector getURLS() {
      return m_urls;
   }

}
