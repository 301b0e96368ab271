/*
 * A growable array of views, the base of ViewStack. The first countPresent slots of baseArray are
 * in use; add doubles the array when it is full.
 */
package horst.webwindow;

public class ViewArray
{
	protected View[] baseArray;
	protected int countPresent;

	public ViewArray(int size)
	{
		baseArray = new View[size];
	}

	public int size()
	{
		return countPresent;
	}

	public View elementAt(int index)
	{
		return baseArray[index];
	}

	public void add(View view)
	{
		if (countPresent == baseArray.length)
		{
			View[] grown = new View[Math.max(1, 2 * countPresent)];
			System.arraycopy(baseArray, 0, grown, 0, countPresent);
			baseArray = grown;
		}
		baseArray[countPresent++] = view;
	}

	/**
	 * Later views move down one slot, and the freed last slot is cleared.
	 */
	public void remove(int index)
	{
		System.arraycopy(baseArray, index + 1, baseArray, index, countPresent - index - 1);
		baseArray[--countPresent] = null;
	}

	public void clear()
	{
		for (int i = 0; i < countPresent; i++)
			baseArray[i] = null;
		countPresent = 0;
	}
}
