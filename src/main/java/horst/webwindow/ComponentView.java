package horst.webwindow;

import horst.webwindow.controls.HChoice;
import horst.webwindow.controls.HChoiceModel;
import horst.webwindow.controls.HList;
import horst.webwindow.controls.HListModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/*
	This class allows components to enter the document 
	(eg AppletView.)
	Its a light weight way to add components to an HTMLPane region.

	The contract is that getPreferredSpan() gives valid
	number all the time.
*/
public class ComponentView extends View implements Runnable {

	protected Component m_comp;
	String altText;
	
	public ComponentView(Element elem, View parent, Document doc, TextAtts a, HTMLPane pane) {
		super(elem, parent, doc, a, pane);
		initFromAtts();
	}

	protected void dereference() {
		UtilBase.debugOut("start ComponentView.deref");
		flushResources();			
		UtilBase.debugOut("end ComponentView.deref");
	}

	protected void drawFocusBox(Graphics g) {
		g.setColor(Color.orange);		
		for(int i=0; i<=3; i++) {
           g.drawRect(m_bounds.x+i, m_bounds.y+i, m_bounds.width-2*i, m_bounds.height-2*i);									
		}
	}

	protected void flushResources() {
		if ( m_comp != null ) {
			m_comp.removeMouseMotionListener(m_pane);
		}
		super.flushResources();
	}
	
	protected int getMinimumSpan(int axis) {
		return getPreferredSpan(axis);
	}
	
	protected int getPreferredSpan(int axis) {
		// axis 0 is the height, axis 1 the width
		if ( m_comp != null ) {
			Dimension dim= m_comp.getPreferredSize();	
			switch (axis) {
			case Y_AXIS:
				return dim.height + m_insets.top + m_insets.bottom;
			case X_AXIS:
				return dim.width + m_insets.left + m_insets.right;								
			}
		}
		return 0;
	}
	
	protected String getToolTipText() {
		return (altText!=null)? altText:"";
	}
	
	protected void initFromAtts() {
		// need to handle size limits
		Hashtable attrs= m_elem.getAttributes();
		if ( attrs != null ) {
			altText= (String)attrs.get("alt");			
		}
	}
	
	protected boolean isContainerView() {
		return false;
	}
	
	protected boolean isDisplayableView() {
		return m_comp!=null;
	}
	
	protected Rectangle layout(int x, int y, int avail, LayoutInfo li) {
		setBounds(x, y, 0,0);
		if ( m_comp != null ) {
			int preferredWidth;
			int preferredHeight;
			int preferredSpanX= getPreferredSpan(X_AXIS);
			if ( preferredSpanX <= avail ) {
				Dimension dim= m_comp.getPreferredSize();
				preferredWidth= dim.width;
				preferredHeight= dim.height;
				avail= preferredSpanX;
			} else {
				Dimension dim= m_comp.getPreferredSize();
				preferredWidth= Math.max(0, avail - m_insets.left - m_insets.right);
				preferredHeight= dim.height;
			}
			
			m_comp.setBounds(m_bounds.x + m_insets.left, m_bounds.y + m_insets.top, preferredWidth, preferredHeight);
			setBounds(x, y, avail, preferredHeight + m_insets.top + m_insets.bottom);
		}
		
		return m_bounds;
	}
	
	void initComponent() {
		m_comp= (Component)m_elem.getAttributes().get("component");
		// the htmlpane is sometimes seen by tables before layoutpane
		if ( m_comp != null ) {
			m_pane.add(m_comp);	
			// initial visibility wrong for input hidden tag
			String type= (String)m_elem.getAttributes().get("type");
			if(type!=null && type.equalsIgnoreCase("hidden")) {
				m_comp.setVisible(false);
			} else {
				m_comp.setVisible(true);
			}
			// need to catch this b4 placed on layoutpane via invokeLater
			m_comp.addMouseMotionListener(m_pane);
		}

		// sb needed for applets when fully implemented
		if ( m_comp != null )
			return;
	 				
	}
	
	protected void loadResources() {
		// just load it as static UI content
		Object result= m_elem.getAttributes().get("model");
		if ( result != null ) {
			if ( result instanceof HListModel || result instanceof HChoiceModel )
				SwingUtilities.invokeLater(this);
		}
	}
	
	protected void move(int deltaX, int deltaY, boolean recurse) {
		m_bounds.x+= deltaX;
		m_bounds.y+= deltaY;
		if(m_comp!=null) {
			Dimension dim= m_comp.getSize();
			m_comp.setBounds(m_bounds.x + m_insets.left, m_bounds.y + m_insets.top, dim.width, dim.height);
		}	
	}
	
	public void paint(Graphics g, Rectangle allocation) {
	}
	
	public void run() {
		Object result= m_elem.getAttributes().get("model");
		if(result!=null && m_comp!=null) {
			if ( result instanceof HListModel ) {
				HList list= (HList)m_comp;
				list.setModel((HListModel)result);
				list.reset();						
				// set new maxspan
				m_comp.invalidate();
				m_comp.validate();
				invalidate();
		        m_pane.forceLayout();
				m_pane.repaint();
			} else if (result instanceof HChoiceModel) {
				HChoice choice= (HChoice)m_comp;
				choice.setModel((HChoiceModel)result);
				choice.reset();
				// i would invalidate this control and view
				// but looks weird, but have to to fix layout
				m_pane.forceLayout();
			}
		}
	}
}
