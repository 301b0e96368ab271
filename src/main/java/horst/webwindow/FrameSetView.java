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
		// Returns null for a missing index or for a nested frameset panel, which is not a
		// WebWindow.
		if(frames==null || frames.length <= i || !(frames[i] instanceof WebWindow))
			return null;
	
		WebWindow fr=(WebWindow)frames[i];
		
		if(fr!=null)
			return fr.getViewport().getView();
		
		return null;
	}

	HTMLPane getFrame(String name)
	{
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
		// Nested framesets are initialized before their panels are collected below.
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
				
				WebWindowBase f=m_pane.createFrame(m_pane.m_props.useSwing);
				HTMLPane c=f.getHTMLPane();
				(c).m_props.isFrame = true;
				
				//scrolling="no" setzt die Scrollbar-Policy
				String scr=(String) e.getAttribute("scrolling");
					
				if(scr!=null && scr.equalsIgnoreCase("no"))
					f.setScrollingPolicy(HScrollPane.HORIZONTAL_NEVER_SHOWING,HScrollPane.VERTICAL_NEVER_SHOWING);
				
				//Name des Frame
				String name=(String)v.getAttribute("name");
													
				if(name!=null)
					c.m_props.frameName = name;			
				else
					c.m_props.frameName = "";
				
				//Laden URL
				String srcp=(String)v.getAttribute("src");
				URL url=Util.getURL(m_doc.baseURL,srcp);
				
				if(url!=null)
					f.getHTMLPane().loadPage(url);
				
				//Fenster in die Liste
				list.addElement(f);
			} //FRAME
			
			else
			{
				if(v.getElementType()==35)
				{
				//FRAME_SET
				list.addElement(((FrameSetView)v).panel);
				}
			}
		}
		
		
		// FRAME windows and nested frameset panels keep document order, and each index matches its
		// constraint in buildFrames.
		frames=new Component[list.size()];
		list.copyInto(frames);
		
		buildFrames();
		m_bInitialized=true;
	}

	protected Rectangle layout(int width, int height, int dx, LayoutInfo lInfo)
	{
		Dimension size=m_pane.getViewportSize();
		m_bounds.setBounds(width, height, dx, size.height);
		panel.setBounds(m_bounds);
		return m_bounds;
	}
	
	public void paint(Graphics g, Rectangle allocation)
	{
		// Nothing is drawn here; the panel is only invalidated.
		panel.invalidate();
	}
	
	void parseSizes(String string)
	{
		if(string!=null){
		StringTokenizer tok=new StringTokenizer(string, ",");
		int length = tok.countTokens();
		
		// There is one constraint per comma token. For example, "100,25%,2*" gives 100 pixels,
		// percent 0.25 and wildcard 2.
		constraints=new FrameConstraint[length];
			
			if(length > 0)
			{
				int i=0;
				
				while(tok.hasMoreTokens()) //nächstes Tok
				{	//für jede Column
					String str=tok.nextToken().trim(); //nächster Wert
					constraints[i]=new FrameConstraint();

					Integer th;
					if( (th= UtilBase.parseIntBefore(str, '%')) !=null) 
					{ //Hat Prozentzeichen dahinter, also Angabe des Width
						constraints[i].type=1;
						constraints[i].percent=th.intValue()/100.0f;
					}
					else	//hat kein %Zeichen
					{
						if( (th=parseWildcard(str)) !=null)
						{
							constraints[i].type=2;
							constraints[i].wildcard=th;
						}
						else
						{
							th= UtilBase.getInteger(str);
							constraints[i].type=0;
							constraints[i].pixels=th;
						}
					}
					i++; //nächste Colum
				} //Alle Token einzeln
			} //Wenn Token vorhanden
		} //string!=null
	}
	
	Integer parseWildcard(String str)
	{
		Integer th=null;
		
		 int astr;	
		 if((astr=str.indexOf('*'))!=-1)
			try{
				th=new Integer(str.substring(0,astr).trim());
			} catch (NumberFormatException e){
				// A bare "*" has an empty prefix, which fails to parse and so gets weight 1.
				th=new Integer(1);
			}
		return th;
	}

	void buildFrames()
	{
		FrameSetLayout ifslm=new FrameSetLayout();
		
		boolean bord=true;
		String head=(String)getAttribute("frameborder");
		
		// frameborder "0" or "no" makes the layout borderless unless m_props.showBorders is set. A
		// borderless layout recomputes on every layout.
		if(!m_pane.m_props.showBorders && head!=null && (head.equalsIgnoreCase("0")||head.equalsIgnoreCase("no")))
		{	
			ifslm.setBorderless(true);
			bord=false;
		}
	
		m_pane.add(panel); //hat Fenster
		panel.setBackground(Color.white);
		//alle cols/rows aktualisieren und neu aufbauen
		String frag_is_cols=(String)getAttribute("cols");
		String frag_is_rows=(String)getAttribute("rows");
		String str=null;
		
		// If both attributes are given, one that is just "*" is ignored. Otherwise the list with
		// more entries wins, and a tie goes to cols. Orientation 0 lays frames side by side and 1
		// stacks them.
		if(frag_is_cols!=null && frag_is_rows!=null) 
		//beide Attribute definiert
		{
			if(frag_is_cols.trim().equalsIgnoreCase("*"))
			//Col=*
			{
				str=frag_is_rows;
				ifslm.setOrientation(orientation=SwingConstants.VERTICAL);
			}	
			else
			if(frag_is_rows.trim().equalsIgnoreCase("*"))
			//Rows=*
			{	
				str=frag_is_cols;
				ifslm.setOrientation(orientation=SwingConstants.HORIZONTAL);
			}
			
			else
			{	
				int ncols=new StringTokenizer(frag_is_cols, ",").countTokens();
				int nrows=new StringTokenizer(frag_is_rows, ",").countTokens();
				
				if(nrows > ncols)
				{
					str=frag_is_rows;
					ifslm.setOrientation(orientation=SwingConstants.VERTICAL);
				}
				else
				{
					str=frag_is_cols;
					ifslm.setOrientation(orientation=SwingConstants.HORIZONTAL);
				}
			}
		}
		
		else if(frag_is_cols!=null) //!frag_is_rows
		{	//Cols
			str=frag_is_cols;
			ifslm.setOrientation(orientation=SwingConstants.HORIZONTAL);
		}
		else if(frag_is_rows!=null)
		{	
			//Rows
			str=frag_is_rows;
			ifslm.setOrientation(orientation=SwingConstants.VERTICAL);
		}
			
//das passiert hoffentlich nicht,
		if(str==null)
		{
			ifslm.setOrientation(orientation=SwingConstants.HORIZONTAL);
			constraints=new FrameConstraint[frames.length];
			
			for(int y=0; y<frames.length; y++)
			{
				constraints[y]=new FrameConstraint();
				
				if(y==0)
					constraints[y].percent=1.0f;
				else
					constraints[y].percent=0.0f;
			}
		}
		else
			parseSizes(str);
		
		panel.setLayout(ifslm);
		for(int y=0; y<frames.length; y++)
		{
			// Each frame takes the constraint at its own index; a frame past the end of the size
			// list gets 0%, as the frames after the first do when there is no list.
			ifslm.setConstraint(frames[y],y<constraints.length ? constraints[y] : new FrameConstraint());
			panel.add(frames[y]);
			
			// A bar goes only between adjacent frames, and none is added when borderless.
			if(bord && y !=frames.length-1 && frames.length>1)
			{
				FrameSplitterBar fb=new FrameSplitterBar(orientation);
				fb.setDraggable(true);
				panel.add(fb);
			}
		}
		if(frameCount>0)
		{
			WebWindowBase fr=m_pane.getWebWindow();
			
			if(fr!=null)
				fr.applyScrollingPolicy(HScrollPane.HORIZONTAL_NEVER_SHOWING, HScrollPane.VERTICAL_NEVER_SHOWING);
		}
	}
}
