/*
 * A stack of views built on ViewArray, with the top at the highest index. Lookups scan from the
 * top down, so the most recently pushed match wins. search gives a 1-based distance from the top,
 * which popView and popToView use as a pop count.
 */
package horst.webwindow;

import java.util.EmptyStackException;

public class ViewStack extends ViewArray
{

	public ViewStack()
	{
		super(10);
	}

	public boolean empty()
	{
		return size() == 0;
	}

	public View getFirstViewType(int[] types)
	{
		for (int i = size() - 1; i >= 0; i--)
		{
			View view = elementAt(i);
			for (int j = 0; j < types.length; j++)
				if (view.getElementType() == types[j])
					return view;
		}
		return null;
	}

	public View getViewType(int type)
	{
		for (int i = size() - 1; i >= 0; i--)
		{
			View view = elementAt(i);
			if (view.getElementType() == type)
				return view;
		}
		return null;
	}

	public int lastIndexOf(View elem)
	{
		return lastIndexOf(elem, countPresent - 1);
	}

	public int lastIndexOf(Object elem, int index)
	{
		if (elem == null)
		{
			for (int i = index; i >= 0; i--)
				if (baseArray[i] == null)
					return i;
		}
		else
		{
			for (int i = index; i >= 0; i--)
				if (elem.equals(baseArray[i]))
					return i;
		}
		return -1;
	}

	public Object peek()
	{
		int len = size();

		if (len == 0)
			throw new EmptyStackException();
		return elementAt(len - 1);
	}

	public Object pop()
	{
		Object obj;
		int len = size();

		obj = peek();
		remove(len - 1);

		return obj;
	}

	public View popToView(View view)
	{
		int i, pos;
		View v = null;
		// Pops pos - 1 views, so the given view ends up on top. For example, a view two below the
		// top has pos 3 and gets two pops. It returns the last view popped, or null when the view
		// is absent or already on top.
		pos = search(view);
		if (pos != -1)
		{
			for (i = 0; i < pos - 1; i++)
			{
				v = (View) pop();
			}
		}
		return v;
	}

	public View popView(View view)
	{
		int i, pos;
		View v = null;
		pos = search(view);
		// Pops pos views, the given view included, so the returned value is the last view popped:
		// the match itself, or null when the view is absent.
		if (pos != -1)
		{
			for (i = 0; i < pos; i++)
				v = (View) pop();
		}
		return v;
	}

	public View push(View item)
	{
		add(item);
		return item;
	}

	public void removeAllElements()
	{
		clear();
	}

	public int search(View view)
	{
		// The top element gives 1, the one under it gives 2, and an absent view gives -1.
		int i = lastIndexOf(view);
		if (i >= 0)
		{
			return size() - i;
		}
		return -1;
	}

}
