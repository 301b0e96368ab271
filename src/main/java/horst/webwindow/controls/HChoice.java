package horst.webwindow.controls;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 Needed to reset the Swing combo box.
 */
public class HChoice extends JComboBox
{
	Hashtable items;
	Vector defaultSelections;

	public HChoice()
	{
		defaultSelections = new Vector();
		items = new Hashtable();
	}

	public void add(String text, Hashtable attributes)
	{
		items.put(text, attributes);
		super.addItem(text);
		if (((String) attributes.get("selected")) != null)
		{
			setSelectedItem(text);
			defaultSelections.addElement(text);
		}
	}

	public String getValue()
	{
		String text = (String) getSelectedItem();
		if (text != null)
		{
			Hashtable attrSet = (Hashtable) items.get(text);
			if (attrSet != null)
			{
				String value = (String) attrSet.get("value");
				if (value != null)
					text = value;
			}
		}
		return text;
	}

	public void reset()
	{
		// Select the first default item of an HChoiceModel, if there is one, else the last one that
		// add selected (a choice filled by add keeps the plain model), else the first item
		Vector defaultIndices = getModel() instanceof HChoiceModel
			? ((HChoiceModel) getModel()).getDefaultIndices() : new Vector();

		if (defaultIndices.size() > 0)
			setSelectedIndex(((Integer) defaultIndices.elementAt(0)).intValue());
		else if (defaultSelections.size() > 0)
			setSelectedItem(defaultSelections.lastElement());
		else if (getItemCount() > 0)
			setSelectedIndex(0);
	}

}
