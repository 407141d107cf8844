/*
 * Mutable holder for one printed character: its font size and type, its width and height, and its
 * offsets from the top and left edges. The constructor sets every field. Each getter or setter
 * reads or replaces one field with no validation or derived state.
 */
package com.solvovex.framework.dwPrint.absoultePrint;

public class PrintChar
{

	private int fontSize;// 字号
	private String fontType;// 字体类型
	private double width;// 宽度
	private double height;// 高度
	private double topOffset;// 距上边界的偏移
	private double leftOffset;// 距左边界的偏移
	/**
	 * A single UTF-16 char, so a character outside the Basic Multilingual Plane cannot be stored
	 * here.
	 */
	private char word;

	public PrintChar(int fontSize, String fontType, double width, double height, double topOffset, double leftOffset, char word)
	{
		super();
		this.fontSize = fontSize;
		this.fontType = fontType;
		this.width = width;
		this.height = height;
		this.topOffset = topOffset;
		this.leftOffset = leftOffset;
		this.word = word;
	}

	public int getFontSize()
	{
		return fontSize;
	}

	public String getFontType()
	{
		return fontType;
	}

	public double getWidth()
	{
		return width;
	}

	public double getHeight()
	{
		return height;
	}

	public double getTopOffset()
	{
		return topOffset;
	}

	public double getLeftOffset()
	{
		return leftOffset;
	}

	public char getWord()
	{
		return word;
	}

	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}

	public void setFontType(String fontType)
	{
		this.fontType = fontType;
	}

	public void setWidth(double width)
	{
		this.width = width;
	}

	public void setHeight(double height)
	{
		this.height = height;
	}

	public void setTopOffset(double topOffset)
	{
		this.topOffset = topOffset;
	}

	public void setLeftOffset(double leftOffset)
	{
		this.leftOffset = leftOffset;
	}

	public void setWord(char word)
	{
		this.word = word;
	}

}
