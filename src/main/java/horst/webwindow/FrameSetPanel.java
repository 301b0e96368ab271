package horst.webwindow;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * The container of one FRAMESET. FrameSetView fills it with the frames' windows, the panels of
 * nested framesets and the FrameSplitterBars between them, and FrameSetLayout lays it out.
 */
class FrameSetPanel extends JPanel
{
	/**
	 * The splitter bar before the given bar, or null for the first bar. A dragged bar stays right
	 * of (below) it; with null only the panel's edge limits the bar.
	 */
	Component getPreviousComponent(Component bar)
	{
		Component[] children=getComponents();
		Component previous=null;

		for(int i=0; i<children.length && children[i]!=bar; i++)
			if(children[i] instanceof FrameSplitterBar)
				previous=children[i];
		return previous;
	}

	/**
	 * The splitter bar after the given bar, or null for the last bar. It must be a bar and not the
	 * frame after the given bar: that frame starts right at the bar's end, so the bar could never
	 * move towards it.
	 */
	Component getNextComponent(Component bar)
	{
		Component[] children=getComponents();
		int i=0;

		while(i<children.length && children[i]!=bar)
			i++;
		for(i++; i<children.length; i++)
			if(children[i] instanceof FrameSplitterBar)
				return children[i];
		return null;
	}

	/**
	 * Lets go of the frames' windows and of nested framesets, then removes all children.
	 */
	void dereference()
	{
		Component[] children=getComponents();

		for(int i=0; i<children.length; i++)
		{
			if(children[i] instanceof WebWindowBase)
				((WebWindowBase)children[i]).dereference();
			else if(children[i] instanceof FrameSetPanel)
				((FrameSetPanel)children[i]).dereference();
		}
		removeAll();
	}
}
