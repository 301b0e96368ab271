package horst.webwindow.controls;

import javax.swing.JCheckBox;

public class HCheckbox extends JCheckBox{

	boolean initState;

	public HCheckbox(){
		super();
	}


	public void reset()
	{
		setSelected(initState);
	}


	public void setInitData(boolean state)
	{
		initState = state;
	}

    /**
     * Set the state of the component
     * @param state true if component is selected, false otherwise
     */
    public void setState ( boolean state )
    {
        setSelected( state );
    }

}
