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
