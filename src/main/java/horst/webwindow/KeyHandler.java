/*
 * Keyboard navigation for an HTMLPane. The handler registers as the pane's key listener when
 * created and removes itself in dereference. Arrow, Page Up, Page Down and Ctrl+Home or Ctrl+End
 * scroll the window's viewport, with checks against the page size scaled by the zoom. Tab and
 * Shift+Tab move focus between the document's element groups that have links, storing the choice
 * in the pane's m_focusElementGroup, and Enter follows the focused group's href after the pane's
 * link listeners agree.
 */
package horst.webwindow;

import horst.webwindow.event.LinkEvent;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.FocusManager;

public class KeyHandler extends KeyAdapter
{
	/**
	 * Null after dereference; keyPressed checks for this before doing anything.
	 */
	HTMLPane m_pane;
	
	KeyHandler( HTMLPane pane )
	{
		m_pane = pane;		
		m_pane.addKeyListener( this );
	}

	void dereference()
	{
		m_pane.removeKeyListener( this );
		m_pane = null;
	}

	/**
	 * Returns the position of the pane's focused group in vGroups, or -1 when it is not in the
	 * list or nothing is focused.
	 */
	private int indexOfFocusedGroup( Vector vGroups )
	{
		int ret = -1;
		ElementGroup grp;
		int i,n;
		for( i=0,n=vGroups.size(); i<n; i++ )
		{
			grp = (ElementGroup)vGroups.elementAt(i);
			if( m_pane.m_focusElementGroup == grp )
				break;
		}
		if( i!=n )
			ret = i;
		return ret;
	}

	/**
	 * Focuses the first group whose hasLinks() is true; with none, focus is unchanged.
	 */
	void focusFirstGroup()
	{
		Vector vGroups = m_pane.m_doc.groups;
		int nGroups;
		if( (nGroups=vGroups.size()) == 0 )
			return;

		int i=0;
		ElementGroup grp;
		for(; i<nGroups; i++)
		{
			grp = (ElementGroup)vGroups.elementAt(i);
			if( grp.hasLinks() )
			{
				focusGroup( grp );
				break;
			}
		}
	}
	
	Point getViewPosition()
	{
		return getWebWindow().getViewport().getViewPosition();
	}
	
	Rectangle getViewRect()
	{
		return getWebWindow().getViewport().getViewRect();
	}

	WebWindow getWebWindow()
	{
		return m_pane.getWebWindow();
	}

	double getZoom()
	{
		return m_pane.getZoom();
	}
	
	/**
	 * Tab focuses the next group whose hasLinks() is true, and shift+tab the previous one. Going forward
	 * past the last such group hands focus to the next component; going backward past the first
	 * leaves focus as it is.
	 */
	private void handleTab( KeyEvent ev )
	{
		{
			Vector vGroups = m_pane.m_doc.groups;
			int nGroups;
			if( (nGroups=vGroups.size()) == 0 )
				return;

			// -1 walks backwards with Shift held, 1 walks forwards.
			int nGroupDir = (ev.getModifiers() & KeyEvent.SHIFT_MASK) != 0 ? -1: 1;
			int i = 0;
			ElementGroup grp;
			// With no focused group, going forward focuses the first group with links; going
			// backward, i is -1, so the loop below does not run and focus stays unchanged.
			if( (i = indexOfFocusedGroup(vGroups)) != -1 || nGroupDir<0 || nGroups<=0 )
			{
				if( nGroupDir<0 ) //shift+tab pressed
				{
				 	// The group at i - 1 is tested, so from index 3 the groups at 2, 1 and 0 are
				 	// tried in turn.
				 	for( ; i>0; i+=nGroupDir )
					{
						grp = (ElementGroup)vGroups.elementAt(i-1);
						if( grp.hasLinks() )
						{
							focusGroup( grp );
							break;
						}
					}
					{
						scrollToFocus();
					
						ev.consume();
						return;
					}
				}

				else
				{
					outer: {
					// From index 2 of 5 groups, the groups at 3 and 4 are tried.
					for(; i<nGroups-1; i+=nGroupDir )
					{
						grp = (ElementGroup)vGroups.elementAt(i+1);
						if( grp.hasLinks() )
						{
							focusGroup( grp );
							break outer;
						}
					}
					// no further focusable group: pass focus on to the next component
					WebWindow window = m_pane.getWebWindow();
					FocusManager.getCurrentManager().focusNextComponent(window);
					ev.consume();
					return;
					}
				}
				
			}
			else
			{
				focusFirstGroup();
			}
			scrollToFocus();
			
			ev.consume();
		} 
	}
	
	
	public void keyPressed( KeyEvent ev )
	{
		if( ev.getID() == KeyEvent.KEY_PRESSED )
		{


			// Ignored once dereferenced or while no document is loaded.
			if( m_pane == null || m_pane.m_doc == null )
				return;

			if( ev.getKeyCode() == KeyEvent.VK_END && (ev.getModifiers() & KeyEvent.CTRL_MASK) > 0 )
			{
				getWebWindow().scrollToBottom();
			}
			else if( ev.getKeyCode() == KeyEvent.VK_HOME && (ev.getModifiers() & KeyEvent.CTRL_MASK) > 0 )
			{
				getWebWindow().scrollToTop();
			}
			else if( ev.getKeyCode() == KeyEvent.VK_DOWN )
			{
				// The page size is scaled by the zoom to compare it with viewport coordinates.
				// Example: a page 1000 high at zoom 1.5 is 1500; with a view 400 high at y = 1095,
				// 1095 + 400 + 10 = 1505 is not below 1500, so the window scrolls to the bottom.
				Dimension d = m_pane.getPageSize();
				d.width = (int)(d.width*getZoom());
				d.height = (int)(d.height*getZoom());
				Rectangle r = this.getViewRect();
				
				Point p = getViewPosition();
				
				if( p.y+r.height+10 < d.height )
				{
					p.y += 10;
					scrollTo(p.x, p.y);
				}
				else 
				{
					getWebWindow().scrollToBottom();
				}
			}
			else if( ev.getKeyCode() == KeyEvent.VK_UP )
			{
				Point p = getViewPosition();
				if( p.y-10 > 0 )
				{
					p.y -= 10;
					scrollTo(p.x, p.y);
				}
				else 
				{
					getWebWindow().scrollToTop();
				}
			}
			else if( ev.getKeyCode() == KeyEvent.VK_RIGHT )
			{
				Dimension d = m_pane.getPageSize();
				d.width = (int)(d.width*getZoom());
				d.height = (int)(d.height*getZoom());
				Rectangle r = this.getViewRect();
				Point p = getViewPosition();
				if( p.x+r.width+10 < d.width )
				{
					p.x += 10;
					scrollTo(p.x, p.y);
				}
				else  // right edge
				{
					// Lines the viewport's right edge up with the page's right edge, never going
					// below 0.
					p.x = Math.max( d.width - r.width, 0 );
				}
				scrollTo(p.x, p.y);
			}
			else if( ev.getKeyCode() == KeyEvent.VK_LEFT )
			{
				Point p = getViewPosition();
				p.x = Math.max( 0, p.x - 10 );
				scrollTo(p.x, p.y);

			}
			else if( ev.getKeyCode() == KeyEvent.VK_LEFT )
			{
				Point p = getViewPosition();
				p.x = Math.max( 0, p.x - 10 );
				scrollTo(p.x, p.y);

			}
			else if( ev.getKeyCode() == KeyEvent.VK_PAGE_DOWN )
			{
				Rectangle r = this.getViewRect();
				Point p = getViewPosition();
				// Scrolls by one viewport height.
				p.y += r.height;
				scrollTo(p.x, p.y);
			}
			else if( ev.getKeyCode() == KeyEvent.VK_PAGE_UP )
			{
				Rectangle r = this.getViewRect();
				Point p = getViewPosition();
				p.y -= r.height;
				scrollTo(p.x, p.y);
			}
			else if( ev.getKeyCode() == KeyEvent.VK_ENTER )
			{
				//simulate pressing of an anchor
				if( m_pane.m_focusElementGroup != null )
				{
		            // The first element of the focused group supplies the href, resolved against
		            // the document's base URL; the page loads only if fireLinkClicked returns
		            // true.
		            Element elem = (Element)m_pane.m_focusElementGroup.elementAt(0);
		            URL urlLink = Util.getURL( m_pane.m_doc.getBaseURL(), (String)elem.getAttribute("href") );
		            if( urlLink != null )
		            {
						LinkEvent e = new LinkEvent( m_pane, urlLink.toString() );
						if( m_pane.fireLinkClicked( e ) )
							m_pane.loadPage( urlLink, true );
		            }
				}
			}
			else if( ev.getKeyCode() == KeyEvent.VK_TAB )
				handleTab(ev);
		}
	}
	
	void scrollTo( int x, int y )
	{
		getWebWindow().scrollTo(x,y);
	}

	void scrollToFocus()
	{
		if( m_pane.m_focusElementGroup != null )
		{
		   Element elem = (Element)m_pane.m_focusElementGroup.elementAt(0);
			// Scrolls to the start position of the focused group's first element.
			getWebWindow().scrollToPosition(elem.currentStart);
		}
	}
	
	private void focusGroup( ElementGroup grp )
	{
		// clearFocus runs before the new group is stored and marked with setFocus(true).
		m_pane.clearFocus();
		
		m_pane.m_focusElementGroup = grp;
		grp.setFocus(true);
		// Repaints so that the change of focus shows.
		m_pane.repaint();
	}
}
