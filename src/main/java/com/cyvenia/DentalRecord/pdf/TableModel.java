/*
 * Holds everything PdfTableWriter needs to lay out one table: columns, row strings, row count,
 * fonts, sizes, margin and orientation. Nothing is checked or given a default beyond Java's zero,
 * false and null, so any field TableModelBuilder leaves unset stays that way. The writer takes the
 * grid width from getTotalWidth, the header row from getHeaders, and the rows per page from
 * availableSpace and rowHeight.
 */
package com.cyvenia.DentalRecord.pdf;

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;

import java.util.List;

/**
 * This is the model object to represent the state of a table. It basically is a collection of rows and columns.
 *
 */
public class TableModel
{
	private float margin;
	private List<Column> columns;
	/**
	 * Kept apart from rows.length. PdfTableWriter pages by this count and copies rows up to it, so
	 * it must not exceed rows.length.
	 */
	private Integer rowCount;
	private float cellPadding;
	/**
	 * Page extent available for rows. The writer fits floor(availableSpace / rowHeight) − 1 body
	 * rows on a page, leaving one for the header: 801.89 / 28 floors to 28, which leaves 27 rows.
	 */
	private float availableSpace;
	private float rowHeight;
	private PDRectangle pageSize;
	private boolean landscape;
	private PDFont headerFont;
	private PDFont bodyFont;
	private float fontSize;
	private String[][] rows;

	/**
	 * columns must be set before this or any method that depends on it is called.
	 */
	public int getColumnCount()
	{
		return getColumns().size();
	}

	public void setMargin( final float margin )
	{
		this.margin = margin;
	}

	public void setRowCount( final Integer rowCount )
	{
		this.rowCount = rowCount;
	}

	public void setColumns( final List<Column> columns )
	{
		this.columns = columns;
	}

	public void setHeaderFont( final PDFont headerFont )
	{
		this.headerFont = headerFont;
	}

	public void setPageSize( final PDRectangle pageSize )
	{
		this.pageSize = pageSize;
	}


	public void setRows( final String[][] rows )
	{
		this.rows = rows;
	}

	public void setLandscape( final boolean landscape )
	{
		this.landscape = landscape;
	}

	/**
	 * Returns total width of the table
	 */
	public float getTotalWidth()
	{
		// The sum of the column widths is the length of every horizontal grid line: two columns of
		// 138 give 276.
		float result = 0.0f;
		for(Column column : columns){
			result+=column.getWidth();
		}
		return result;
	}

	public void setBodyFont( final PDFont bodyFont )
	{
		this.bodyFont = bodyFont;
	}

	public void setFontSize( final float fontSize )
	{
		this.fontSize = fontSize;
	}

	public float getMargin()
	{
		return margin;
	}

	public void setAvailableSpace( final float updatedAvailableSpace )
	{
		this.availableSpace = updatedAvailableSpace;
	}

	public PDRectangle getPageSize()
	{
		return pageSize;
	}

	public void setRowHeight( final float rowHeight )
	{
		this.rowHeight = rowHeight;
	}

	public PDFont getHeaderFont()
	{
		return headerFont;
	}

	public void setCellPadding( final float cellPadding )
	{
		this.cellPadding = cellPadding;
	}

	public PDFont getBodyFont()
	{
		return bodyFont;
	}

	public float getFontSize()
	{
		return fontSize;
	}

	/**
	 * Builds a new array of titles in column order on each call, for the header row.
	 */
	public String[] getHeaders()
	{
		String[] results = new String[ getColumnCount() ];

		for( int i = 0; i < getColumnCount(); i++ )
		{
			results[ i ] = columns.get( i ).getTitle();
		}

		return results;
	}

	public List<Column> getColumns()
	{
		return columns;
	}

	public Integer getRowCount()
	{
		return rowCount;
	}

	public float getAvailableSpace()
	{
		return availableSpace;
	}

	public float getRowHeight()
	{
		return rowHeight;
	}

	public String[][] getRows()
	{
		return rows;
	}

	public float getCellPadding()
	{
		return cellPadding;
	}

	public boolean isLandscape()
	{
		return landscape;
	}
}
