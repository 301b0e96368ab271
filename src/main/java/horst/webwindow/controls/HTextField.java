package horst.webwindow.controls;

import javax.swing.JTextField;

/**
 The text field knows its initial text and can be reset to it.
 */
public class HTextField extends JTextField
{
	String initData;

	public HTextField()
	{
		// 20 columns, as UtilBase.setFieldAttributes gives, until a size attribute sets others
		super(20);
		initData = "";
	}

	public void reset()
	{
		setText(initData);
	}

	public void setInitData(String initData)
	{
		this.initData = initData;
	}
}
