package horst.webwindow;

import horst.webwindow.controls.HList;
import horst.webwindow.controls.ImageButton;
import horst.webwindow.event.LinkEvent;

import java.awt.Component;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Callback receiver of form elements.
 * <CODE>Form</CODE> parses out input elements from document and generates GET / POST queries dependent on
 * user interaction with document elements.
 *
 */
public class Form implements ActionListener, KeyListener
{
   /**
    * inputs holds every form Element. buttons holds only the Components of submit, image and reset
    * inputs that have this form as action listener.
    */
   Vector inputs;
   Vector buttons;
   Hashtable formAttributes;
   HTMLPane m_pane;
   Document m_doc;

   /**
     * Construct object to hold / process document's form elements.<BR>
     * Constructing a <CODE>horst.webwindow.Form</CODE> object the object is passed a hashtable
     * holding the attributes <CODE>FORM</CODE> tag contained.<BR>
     * Form elements (such as <CODE>radiobuttons</CODE>, <CODE>checkboxes</CODE>,
     * <CODE>comboboxes</CODE>, <CODE>listboxes</CODE>, ...) will be linked to the form hold
     * in this class.
     *
     * @param doc Document object FORM tag is part of
     * @param attr input form attributes
     * @param pane <CODE>horst.webwindow.HTMLPane</CODE> to communicate with
     *
     */
   public Form (Document doc, Hashtable attr, HTMLPane pane)
   {
      inputs = new Vector(5);
      buttons = new Vector(2);

      this.m_doc = doc;
      this.m_pane = pane;
      this.formAttributes = attr;
   }

   /**
     * Handles button clicked event.<BR>
     * Decides if form content is to be submitted or gets reset to default values.
     *
     * @param event Button event occured
     *
     */
   public void actionPerformed(ActionEvent event)
   {
      Object source = event.getSource();

      // Any button click submits the form, unless the button's element has type "reset".
      if (source instanceof JButton || source instanceof ImageButton)
      {
         // The element is found by identity against each input's "component" attribute.
         Hashtable attributes = findAttributes ((Component)source);
         String type;

         if (attributes != null && attributes.containsKey("type"))
         {
            type = (String) attributes.get("type");
            if (type != null && type.equalsIgnoreCase ("reset"))
            {
               resetComponents ();
               return;
            }
         }

         submit (source);
      }
   }

   /**
     * Add element to form content's held in form.<BR>
     * This is where form buttons will be linked to form
     * to give form ability to reset elements to default values if reset button pressed.
     *
     * @param element Elements belonging to a form.
     *
     */
   void addComponent (Element element)
   {
      Component component;

      // Every element is kept for queries and resets, even one without a component.
      this.inputs.addElement (element);

      component = (Component) element.getAttribute ("component");

      String type = (String) element.getAttribute ("type");
      if ( type != null && ( type.equalsIgnoreCase("submit") ||
                             type.equalsIgnoreCase("image") ||
                             type.equalsIgnoreCase("reset") )
          &&
          component != null )
      {
         buttons.addElement (component);

         if (component instanceof JButton)
            ((JButton)component).addActionListener(this);

         else if (component instanceof ImageButton)
            ((ImageButton)component).addActionListener(this);
      }

      // Text fields get a key listener so that Enter submits the form.
      if (component instanceof JTextField)
         ((JTextField)component).addKeyListener(this);

   } // end addComponent()

   /**
     * Releases all <CODE>horst.webwindow.Form</CODE> object's resources.
     *
     */
   void dereference()
   {
      // Text fields stop submitting this form on Enter.
      Enumeration fields = inputs.elements();
      while (fields.hasMoreElements())
      {
         Object component = ((Element)fields.nextElement()).getAttribute("component");
         if (component instanceof JTextField)
            ((JTextField)component).removeKeyListener(this);
      }

      this.inputs.removeAllElements();

      // Listeners are removed before the list is cleared, so the buttons no longer call into this
      // form.
      Enumeration enumeration = buttons.elements();
      while (enumeration.hasMoreElements())
      {
         Component component = (Component)enumeration.nextElement();

         if (component instanceof JButton)
            ((JButton)component).removeActionListener(this);

         else if (component instanceof ImageButton)
            ((ImageButton)component).removeActionListener(this);
      }

      this.buttons.removeAllElements();

      this.m_pane = null;
      this.formAttributes = null;
   }

   Hashtable findAttributes (Component component)
   {
      Element element;
      Object tempObject;

      for (int i = 0; i < inputs.size(); i++)
      {
         element = (Element) inputs.elementAt (i);

         tempObject = element.getAttribute ("component");
         if (tempObject == component)
            return element.getAttributes();
      }

      return null;
   }

   /**
     * Get Form's attributes <CODE>FORM</CODE> tag contained.
     *
     * @return Hashtable containing Form Attributes
     *
     */
   public Hashtable getFormAttributes ()
   {
      return formAttributes;
   }

   /**
     * Get all Input Elements contained in <code>Form</code> object.
     *
     * @return Array of input Elements
     *
     */
   public Element[] getFormInputs()
   {
      Element elements[] = new Element[inputs.size()];
      inputs.copyInto (elements);

      return elements;
   }

   /**
     * Generates GET / POST query dependent on Component content held within Form.
     *
     * @param elementSource Component from which action resulted.
     *
     */
   String buildQuery (Object elementSource)
   {
      Object source = null, tempObject;

      String name, value = null, type, query = "";

      Enumeration enumeration = inputs.elements();
      Object values[];


      // Counts the pairs already written, so only the first pair lacks a leading '&'.
      int index = 0;

      while (enumeration.hasMoreElements())
      {
         Element input = (Element)enumeration.nextElement();

         name = null;
         value = null;

         tempObject = input.getAttribute ("component");
         if (tempObject != null)
         {
            // Buttons other than the one that triggered the submit are left out. On Enter the
            // source is a text field, so every button is skipped.
            if (tempObject != elementSource && buttons.contains (tempObject))
               continue;
         }

         // Inputs without a component reach the generic branch and send their "value" attribute.
         source = tempObject;

         type = (String) input.getAttribute ("type");

         name = (String) input.getAttribute ("name");
         value = "";

         /* Now determine value of this particular component */
         if (source instanceof JTextField)
            value = ((JTextField)source).getText();

         else if (source instanceof TextComponent)
            value = ((TextComponent)source).getText();

         else if (source instanceof HList)
         {
            // A list sends one pair per selected entry, so the same name may repeat. Values are
            // encoded here, and the shared code below is skipped.
            values = ((HList)source).getSelectedValues ();

            if (values != null)
            {
               for (int i = 0; i < values.length; i++)
               {
                  values[i] = URLEncoder.encode (values[i].toString().trim());

                  if (index++ == 0)
                     query += name + "=" + values[i].toString();
                  else
                     query += "&" + name + "=" + values[i].toString();
               }
            }
            continue;
         }

         else if (source instanceof JComboBox)
            value = (String) ((JComboBox)source).getSelectedItem();


         else if (source instanceof JCheckBox)
         {
            // An unchecked box still sends "false". A checked box with no value attribute sends
            // "true".
            if ( ((JCheckBox)source).isSelected () )
            {
               value = (String) input.getAttribute ("value");

               if (value == null) value = "true";
            }
            else value = "false";
         }
         else if (source instanceof JRadioButton)
         {
            // Unselected radio buttons are left out entirely.
            if (((JRadioButton)source).isSelected())
               value = (String) input.getAttribute ("value");

            else continue;
         }

         // generic case
         else value = (String) input.getAttribute ("value");



         // Pairs lacking a name or a value are dropped. Only the value is trimmed and encoded, so
         // name q with value " a b " gives "q=a+b".
         if (value != null && name != null)
         {
            value = URLEncoder.encode (value.trim());

            if (index++ == 0)
               query += name + "=" + value;
            else
               query += "&" + name + "=" + value;
         } // end if

      } // end while

      return query;

   } // end buildQuery()


   public void keyPressed (KeyEvent keyEvent) {}

   /**
     * Handle KeyEvent.<BR>
     * we want to process KeyEvent's that lead to form submission.<BR>
     *
     * @param keyEvent KeyEvent of the key that was released
     *
     */
   public void keyReleased (KeyEvent keyEvent)
   {
      /* VK_ENTER event encountered */
      if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
         submit (keyEvent.getSource ());
   }

   public void keyTyped (KeyEvent keyEvent) {}

   /**
     * Load page resulting from a HTTP POST query.
     *
     * @param url Document to load as <CODE>java.net.URL<CODE>
     * @param connection <CODE>java.net.URLConnection</CODE> object holding POST query to submit
     *
     */
   void loadPage (URL url, URLConnection connection)
   {
      boolean redirect = true;
      int numberOfRedirectionAttempts = 0;

      try
      {
         // At most 5 redirects are followed. A further redirect response is loaded as it is.
         while (redirect)
         {
            // Redirects are followed by this loop so that cookies are applied to each new
            // connection.
            UtilBase.tryToStopFollowRedirects (connection);

            int responseCode = 200;
            redirect = false;

            if (connection instanceof HttpURLConnection)
            {
               HttpURLConnection httpConnection = (HttpURLConnection) connection;

               // Set a referer header, unless the document has no URL to name.
               try { if (url != null) httpConnection.setRequestProperty ("Referer", url.toExternalForm ()); }
               catch (IllegalAccessError e) {}
               catch (IllegalStateException e) {}

               try { responseCode = httpConnection.getResponseCode (); }

               catch (IOException e)
               { if (httpConnection.getResponseCode () == 401) UtilBase.debugOut ("HTTP ERROR 401"); }

               // Only codes 300 to 305, except 304, count as redirects. Every other code ends the
               // loop.
               if (responseCode < 300 || responseCode > 305 || responseCode == 304)
                  redirect = false;

               // REDIRECT ATTEMPT
               else
               {
                  String location = httpConnection.getHeaderField ("Location");

                  if (location == null) redirect = false;

                  // Number of attempts to redirect page is 5
                  else if (numberOfRedirectionAttempts < 5)
                  {
                     redirect = true;

                     // Location is resolved against the current connection's URL, so relative
                     // locations work.
                     URL redirectURL = new URL (httpConnection.getURL(), location);

                     connection = m_pane.getSecurityHandler().openConnection(redirectURL);

                     UtilBase.getCookieJar().applyRelevantCookies (redirectURL, connection);

                     ++numberOfRedirectionAttempts;
                  }
               }
            }
         }

         // Retrieve and load document
         DataInputStream din = new DataInputStream (connection.getInputStream ());
         InputStreamReader reader = new InputStreamReader (din);

         // The pane is given the final connection's URL, which differs from the posted URL after a
         // redirect.
         this.m_pane.loadPage (reader, connection.getURL ());
      }

      catch (MalformedURLException mue) { UtilBase.debugOut (mue.getMessage ()); }
      catch (IOException ioe) { UtilBase.debugOut ("FormProcessor : " + ioe); }

   } // end loadPage()

   void resetComponents()
   {
      Object tempObject;

      for (int i = 0; i < inputs.size(); i++)
      {
         tempObject = ((Element)inputs.elementAt (i)).getAttribute ("component");

         if (tempObject != null)
            UtilBase.resetComponent ((Component)tempObject);
      }

   } // end resetComponents()

   /**
     * Submit resulting query dependent on form <CODE>method</CODE> type <B>(GET or POST).</B>
     *
     * @param source Component from which event resulted
     *
     */
   void submit (Object source)
   {
      // Anything other than "POST", including a missing method, is sent as GET. Without an action
      // nothing is submitted.
      String method = (String) formAttributes.get ("method");
      String action = (String) formAttributes.get ("action");

      if (action != null)
      {
         String query = buildQuery(source);
         URL url = null;

         if (method != null && method.equalsIgnoreCase ("POST"))
         {
            // An absolute action is used directly. Otherwise it is resolved against the document's
            // base URL.
            url = UtilBase.getURL (action);
            if (url == null && m_doc != null)
               url = Util.getURL (m_doc.baseURL, action);

            // An action that cannot be turned into a URL is handed to link listeners as a plain
            // string, and nothing is posted.
            if (url == null)
            {
               // Fire link event
               m_pane.fireLinkClicked(new LinkEvent(this.m_pane, action));

               return;
            }

            // Fire form event, return if it yields false (POST only).

            else
            {
               // Listeners can veto the submit: the form event is checked first, then the link
               // event.
               if ( m_pane.fireFormEvent(12, this, url, query))
               {
                  if ( m_pane.fireLinkClicked(new LinkEvent(this.m_pane, url.toString())))
                  {
                     PrintWriter writer = null;
                     URLConnection connection = null;
                     // POST
                     try
                     {
                        connection = m_pane.getSecurityHandler().openConnection(url);
                        UtilBase.getCookieJar().applyRelevantCookies (url, connection);

                        // The Referer sent is the document's base URL.
                        if (m_doc.baseURL != null)
                           connection.setRequestProperty ("Referer", m_doc.baseURL.toExternalForm ());

                        connection.setDoOutput (true);

                        writer = new PrintWriter (new OutputStreamWriter (connection.getOutputStream ()));

                        // The encoded query is the request body. It is flushed before loadPage
                        // reads the response.
                        writer.print (query);
                        writer.flush ();
                     }

                     // A post that cannot be sent is reported as a failed load is, and nothing loads.
                     catch (IOException e)
                     {
                        m_pane.fireStatusEvent(8, e.getMessage() != null ? e.getMessage() : e.toString());
                        return;
                     }

                     finally
                     {
                        if (writer != null)
                           writer.close ();
                     }

                     loadPage(m_doc.baseURL, connection);
                  }
               }
               return;
            }
         }

         // Fire form event, return if it yields false (GET only).
         // Form found & method is GET
         else
         {
            // GET always appends '?' and the query, even an empty one. For example, action "find"
            // with q=x gives "find?q=x".
            url = UtilBase.getURL (action + "?" + query);

            if (url == null && m_pane != null)
               url = Util.getURL (m_doc.baseURL, action + "?" + query);

            // Link listeners get the resolved URL when there is one, otherwise the raw action and
            // query.
            String linkText = action + "?" + query;
            if (url != null)
               linkText = url.toString();

            // The form event receives the query with its leading '?'.
            if ( m_pane.fireFormEvent(11, this, url, "?" + query) )
            {
               if ( m_pane.fireLinkClicked(new LinkEvent(this.m_pane, linkText)) )
                  m_pane.loadPage(url);
            }
         }

      } // end if (action != null)

   } // end submit()

} // end class Form
