package horst.webwindow.controls;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 This class implements a HTML multi selection (type: select multiple="true").
 It has to be encapsulated in a JScrollPane. It needs to know their initial selections and it should
 return its selected items as a String array.
 */

public class HList extends JScrollPane
{
	MyList list;

	public HList()
	{
		list = new MyList();
		setViewportView(list);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	public Object[] getSelectedValues()
	{
		return list.getSelectedValues();
	}

	public String[] getValues()
	{
		return list.getValues();
	}

	public void reset()
	{
		list.reset();
	}


	public void setModel(ListModel model)
	{
		list.setModel(model);
	}

	public void setVisibleRowCount(int visibleRowCount)
	{
		list.setVisibleRowCount(visibleRowCount);
	}

	public class MyList extends JList
	{
		Vector entries;
		Hashtable attributes;

		public MyList()
		{
			entries = new Vector();
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			attributes = new Hashtable();
		}

		public String[] getValues()
		{
			Vector valueList = new Vector();
			Object[] texts = getSelectedValues();
			for (int i = 0; i < texts.length; i++)
			{
				String entry = (String) texts[i];
				String value = entry;
				Hashtable attrSet = (Hashtable) attributes.get(entry);
				if (attrSet != null)
				{
					String valStr = (String) attrSet.get("value");
					if (valStr != null)
						value = valStr;
				}
				valueList.addElement(value);
			}
			String[] values = new String[valueList.size()];
			valueList.copyInto(values);
			return values;
		}

		public void reset()
		{
			// Clear selection first to avoid selected items are kept
			clearSelection();

			Vector defaultIndices = ((HListModel) getModel()).getDefaultIndices();

			int[] indices = new int[defaultIndices.size()];
			for (int i = 0; i < defaultIndices.size(); i++)
			{
				indices[i] = ((Integer) defaultIndices.elementAt(i)).intValue();
			}

			setSelectedIndices(indices);
		}
	}
}
