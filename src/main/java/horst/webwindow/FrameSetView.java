/*
 * Turns a frameset element into a panel of child windows arranged by FrameSetLayout. init first
 * initializes nested frameset views, then creates one window per frame child (loading its src and
 * applying its name and scrolling), and collects those windows and the nested framesets' panels in
 * document order before calling buildFrames. buildFrames picks the split direction from cols and
 * rows, parses the size list into FrameConstraints and adds each frame, with a draggable splitter
 * bar between neighbours when bordered. layout sizes the panel to the viewport height.
 */
package horst.webwindow;

import horst.webwindow.scrollpane.HScrollPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingConstants;

public class FrameSetView extends BlockView
{
	FrameSetPanel panel;

	/**
	 * Windows and nested frameset panels in child order; entry i takes size constraint i.
	 */
	Component[] frames;
	URL[] frameUrls;
    FrameConstraint[] constraints;
	int orientation=SwingConstants.HORIZONTAL;
	int frameCount;
	Vector frameList;
	Vector pending=new Vector();

	public FrameSetView(Element e, View parent, Document doc, TextAtts defatt, HTMLPane pane)
	{
		super(e, parent, doc, defatt, pane);
		panel=new FrameSetPanel();
		frameList=new Vector();
	}

	protected void dereference()
	{
		panel.dereference();
		frames=null;
		frameUrls=null;
		constraints=null;
		frameList=null;
		pending=null;
	}
		
	Object getFrame(int i)
	{	
		// Out-of-range indexes and nested frameset panels, which are not WebWindows, give null.
		if(frames==null || frames.length <= i || !(frames[i] instanceof WebWindow))
			return null;
	
		WebWindow window=(WebWindow)frames[i];
		
		if(window!=null)
			return window.getViewport().getView();
		
		return null;
	}

	HTMLPane getFrame(String name)
	{
		// Names are matched ignoring case; "_top" walks up the parent chain to the first HTMLPane
		// not marked as a frame, and gives null if there is none.
		if(name!=null && name.equalsIgnoreCase("_self"))
			return getHTMLPane();
		else if(name!=null && name.equalsIgnoreCase("_top"))
		{
			//Finde das zu oberst liegende Elternteil und
			//spezialbehandlung beachten
			Component p=getHTMLPane();

			while(p!=null)
			{
				if(p instanceof HTMLPane)
					if(!((HTMLPane)p).m_props.isFrame)
						return (HTMLPane) p;
				
				p=p.getParent();
			}
			return null;
		}
		
		if(name==null)
			return null;
		
		return getHTMLPane().getFrame(name);
	}
	
	protected int getMinimumSpan(int axis)
	{
		// Minimum equals preferred, so the frameset is never laid out smaller than the viewport.
		return getPreferredSpan(axis);
	}
//    Fenstergröße
	protected int getPreferredSpan(int axis)
	{
		Dimension size=m_pane.getViewportSize();
		
		if(axis==X_AXIS)
			return size.width;
		else
			return size.height;
	}

	protected void init()
	{
		// Nested framesets are initialized first so that their panels are built before they are
		// put in the list below.
		for(int i=0; i<m_children.length; i++)
			if(m_children[i].getElementType()==35)
				m_children[i].init();
		
		frameCount=0;
		Vector list=new Vector();
	
		//Frames in list aufbauen
		for(int i=0; i<m_children.length; i++)
		{
			View v=m_children[i];
			Element e=v.getElement();
			
			if(e.getType()==36) //FRAME
			{
				frameCount++;
				
				WebWindowBase window=m_pane.createFrame(m_pane.m_props.useSwing);
				HTMLPane framePane=window.getHTMLPane();
				// Marking the pane as a frame is what makes the "_top" lookup pass over it.
				framePane.m_props.isFrame = true;
				
				//scrolling="no" setzt die Scrollbar-Policy
				String scrolling=(String) e.getAttribute("scrolling");
					
				if(scrolling!=null && scrolling.equalsIgnoreCase("no"))
					window.setScrollingPolicy(HScrollPane.HORIZONTAL_NEVER_SHOWING,HScrollPane.VERTICAL_NEVER_SHOWING);
				
				//Name des Frame
				String name=(String)v.getAttribute("name");
													
				// A frame without a name gets an empty name.
				if(name!=null)
					framePane.m_props.frameName = name;			
				else
					framePane.m_props.frameName = "";
				
				//Laden URL
				String src=(String)v.getAttribute("src");
				// The src is resolved against the document base URL; if no URL results, the window
				// is still added, so the indexes stay aligned with the size list.
				URL url=Util.getURL(m_doc.baseURL,src);
				
				if(url!=null)
					window.getHTMLPane().loadPage(url);
				
				//Fenster in die Liste
				list.addElement(window);
			} //FRAME
			
			else
			{
				// Children that are neither frames nor framesets take no slot.
				if(v.getElementType()==35)
				{
				//FRAME_SET
				list.addElement(((FrameSetView)v).panel);
				}
			}
		}
		
		
		frames=new Component[list.size()];
		list.copyInto(frames);
		
		buildFrames();
		m_bInitialized=true;
	}

	protected Rectangle layout(int x, int y, int width, LayoutInfo lInfo)
	{
		Dimension size=m_pane.getViewportSize();
		// The width comes from the caller, but the height always comes from the viewport.
		m_bounds.setBounds(x, y, width, size.height);
		panel.setBounds(m_bounds);
		return m_bounds;
	}
	
	public void paint(Graphics g, Rectangle allocation)
	{
		// Only invalidates the panel; the child components paint themselves.
		panel.invalidate();
	}
	
	void parseSizes(String sizes)
	{
		if(sizes!=null){
		StringTokenizer tok=new StringTokenizer(sizes, ",");
		// The token count sets the array size: "100,20%,*" gives pixels 100, percent 0.2 and
		// wildcard weight 1.
		int length = tok.countTokens();
		
		constraints=new FrameConstraint[length];
			
			if(length > 0)
			{
				int i=0;
				
				while(tok.hasMoreTokens()) //nächstes Tok
				{	//für jede Column
					String token=tok.nextToken().trim(); //nächster Wert
					constraints[i]=new FrameConstraint();

					Integer value;
					// Order matters: a percent sign is checked first, then a star, and anything
					// else is taken as pixels.
					if( (value= UtilBase.parseIntBefore(token, '%')) !=null) 
					{ //Hat Prozentzeichen dahinter, also Angabe des Width
						constraints[i].type=1;
						constraints[i].percent=value.intValue()/100.0f;
					}
					else	//hat kein %Zeichen
					{
						if( (value=parseWildcard(token)) !=null)
						{
							constraints[i].type=2;
							constraints[i].wildcard=value;
						}
						else
						{
							value= UtilBase.getInteger(token);
							constraints[i].type=0;
							constraints[i].pixels=value;
						}
					}
					i++; //nächste Colum
				} //Alle Token einzeln
			} //Wenn Token vorhanden
		} //sizes!=null
	}
	
	Integer parseWildcard(String str)
	{
		Integer weight=null;
		
		 int star;	
		 if((star=str.indexOf('*'))!=-1)
			try{
				// The text before the star is the weight, so "3*" gives 3, while "*" alone fails
				// to parse and falls back to 1.
				weight=new Integer(str.substring(0,star).trim());
			} catch (NumberFormatException e){
				weight=new Integer(1);
			}
		return weight;
	}

	void buildFrames()
	{
		FrameSetLayout frameLayout=new FrameSetLayout();
		
		boolean bordered=true;
		String frameBorder=(String)getAttribute("frameborder");
		
		// frameborder "0" or "no" makes the layout borderless unless m_props.showBorders is set. A
		// borderless layout recomputes on every layout.
		if(!m_pane.m_props.showBorders && frameBorder!=null && (frameBorder.equalsIgnoreCase("0")||frameBorder.equalsIgnoreCase("no")))
		{	
			frameLayout.setBorderless(true);
			bordered=false;
		}
	
		m_pane.add(panel); //hat Fenster
		panel.setBackground(Color.white);
		//alle cols/rows aktualisieren und neu aufbauen
		String cols=(String)getAttribute("cols");
		String rows=(String)getAttribute("rows");
		String sizes=null;
		
		// With both lists, a lone "*" on one side selects the other; otherwise the longer list
		// wins and a tie goes to cols, so cols "50%,50%" with rows "10%,20%,70%" splits vertically
		// by rows.
		if(cols!=null && rows!=null) 
		//beide Attribute definiert
		{
			if(cols.trim().equalsIgnoreCase("*"))
			//Col=*
			{
				sizes=rows;
				frameLayout.setOrientation(orientation=SwingConstants.VERTICAL);
			}	
			else
			if(rows.trim().equalsIgnoreCase("*"))
			//Rows=*
			{	
				sizes=cols;
				frameLayout.setOrientation(orientation=SwingConstants.HORIZONTAL);
			}
			
			else
			{	
				int ncols=new StringTokenizer(cols, ",").countTokens();
				int nrows=new StringTokenizer(rows, ",").countTokens();
				
				if(nrows > ncols)
				{
					sizes=rows;
					frameLayout.setOrientation(orientation=SwingConstants.VERTICAL);
				}
				else
				{
					sizes=cols;
					frameLayout.setOrientation(orientation=SwingConstants.HORIZONTAL);
				}
			}
		}
		
		else if(cols!=null) //!rows
		{	//Cols
			sizes=cols;
			frameLayout.setOrientation(orientation=SwingConstants.HORIZONTAL);
		}
		else if(rows!=null)
		{	
			//Rows
			sizes=rows;
			frameLayout.setOrientation(orientation=SwingConstants.VERTICAL);
		}
			
//das passiert hoffentlich nicht,
		if(sizes==null)
		{
			frameLayout.setOrientation(orientation=SwingConstants.HORIZONTAL);
			// Without a size list the first frame gets percent 1.0 and the rest 0.0.
			constraints=new FrameConstraint[frames.length];
			
			for(int i=0; i<frames.length; i++)
			{
				constraints[i]=new FrameConstraint();
				
				if(i==0)
					constraints[i].percent=1.0f;
				else
					constraints[i].percent=0.0f;
			}
		}
		else
			parseSizes(sizes);
		
		panel.setLayout(frameLayout);
		for(int i=0; i<frames.length; i++)
		{
			// Each frame takes the constraint at its own index; a frame past the end of the size
			// list gets 0%, as the frames after the first do when there is no list.
			frameLayout.setConstraint(frames[i],i<constraints.length ? constraints[i] : new FrameConstraint());
			panel.add(frames[i]);
			
			// Bars go only between neighbours, so n frames get n-1 bars, each right after its
			// frame, which is the order the layout's kept-split mode reads.
			if(bordered && i !=frames.length-1 && frames.length>1)
			{
				FrameSplitterBar bar=new FrameSplitterBar(orientation);
				bar.setDraggable(true);
				panel.add(bar);
			}
		}
		if(frameCount>0)
		{
			// Once frame windows exist, the enclosing window's scrollbars are hidden, since the
			// frameset fills the viewport.
			WebWindowBase window=m_pane.getWebWindow();
			
			if(window!=null)
				window.applyScrollingPolicy(HScrollPane.HORIZONTAL_NEVER_SHOWING, HScrollPane.VERTICAL_NEVER_SHOWING);
		}
	}
}
