package horst.webwindow.controls;

import java.util.Hashtable;

/**
This interface must be implemented by all Swing components that have to be handled by the user agent
when it processes a "select" form control. 
*/
public interface FormSelect
{

    /**
     * Add a single select item to this object together with the item's attributes,
     * e.g. "selected" and "value".
     */
    public void add(String text, Hashtable attributes);
    
    /**
     * Cleans up data structures and nullify unused references
     */
    public void dereference();

    /**
     * Returns the value of the selected item as specified by its "value" attribute.
     */
    public String getValue();
    
    /**
     * Resets the selected items to the default selections given by the "selected" attribute.
     */
    public void reset();
    
}
