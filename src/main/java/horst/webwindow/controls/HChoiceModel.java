package horst.webwindow.controls;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 Model for the HTML combobox ("choice")
 Needed to reset the Swing combo box.
 */
public class HChoiceModel extends DefaultComboBoxModel
{
	Vector defaultIndices;

	public HChoiceModel()
	{
		defaultIndices = new Vector();
	}

	public void addElement(String s, boolean selected)
	{
		addElement(s);
		if (selected)
			defaultIndices.addElement(new Integer(getSize() - 1));
	}

	Vector getDefaultIndices()
	{
		return defaultIndices;
	}
}
