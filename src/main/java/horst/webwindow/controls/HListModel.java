/*
 * List model that records the indices of items added as selected, so that a list reset can select
 * them again.
 */
package horst.webwindow.controls;

import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * Needed to reset the Swing list.
 */
public class HListModel extends DefaultListModel 
{
    Vector defaultIndices;
   

    public HListModel()
    {
        defaultIndices =  new Vector();
    }

    public void addElement(String s, boolean selected)
    {
      addElement(s);
      if(selected)  
      { 
         // size()-1 is the item just appended, e.g. the third item gives index 2.
         defaultIndices.addElement(new Integer(size()-1));
      }
    }    

    Vector getDefaultIndices()
    {
       return defaultIndices;
    }
}
