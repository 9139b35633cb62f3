/*
 * Holds one table column's header title and its width in page units. PdfTableWriter adds these
 * widths to place grid lines and cell text.
 */
package com.cyvenia.DentalRecord.pdf;

/**
 * This represents a column of a cell table.
 */
public class Column
{
	private String title;
	private float width;

	public Column(String title, float width)
	{
		this.title = title;
		this.width = width;
	}

	public String getTitle() 
	{
		return title;
	}

	public void setWidth(float width) 
	{
		this.width = width;
	}

	public void setTitle( final String title )
	{
		this.title = title;
	}

	public float getWidth() 
	{
		return width;
	}

}
