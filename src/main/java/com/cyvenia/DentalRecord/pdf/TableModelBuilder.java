/*
 * Fills one TableModel through chained with* calls, each passing its value to the matching setter
 * and returning the builder. Every call changes the single model made in the constructor. build
 * returns that same instance rather than a copy, so with* calls made after build still change the
 * returned model.
 */
package com.cyvenia.DentalRecord.pdf;

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;

import java.util.List;

/**
 * Builder object for a TableModel
 *
 */
public class TableModelBuilder
{
	private TableModel model;

	public TableModelBuilder()
	{
		model = new TableModel();
	}

	public TableModel build()
	{
		return model;
	}

	public TableModelBuilder withAvailableSpace( final float updatedAvailableSpace )
	{
		model.setAvailableSpace( updatedAvailableSpace );
		return this;
	}

	public TableModelBuilder withPageSize( final PDRectangle pageSize )
	{
		model.setPageSize( pageSize );
		return this;
	}

	public TableModelBuilder withHeaderFont( final PDFont headerFont )
	{
		model.setHeaderFont( headerFont );
		return this;
	}

	/**
	 * Should equal the length of the array given to withRows, because the writer pages by this
	 * count.
	 */
	public TableModelBuilder withRowCount( final Integer rowCount )
	{
		model.setRowCount( rowCount );
		return this;
	}

	public TableModelBuilder withColumns( final List<Column> columns )
	{
		model.setColumns( columns );
		return this;
	}

	public TableModelBuilder withLandscape( final boolean landscape )
	{
		model.setLandscape( landscape );
		return this;
	}

	public TableModelBuilder withRows( final String[][] rows )
	{
		model.setRows( rows );
		return this;
	}

	public TableModelBuilder withRowHeight( final float rowHeight )
	{
		model.setRowHeight( rowHeight );
		return this;
	}

	public TableModelBuilder withBodyFont( final PDFont bodyFont )
	{
		model.setBodyFont( bodyFont );
		return this;
	}

	public TableModelBuilder withCellPadding( final float cellPadding )
	{
		model.setCellPadding( cellPadding );
		return this;
	}

	public TableModelBuilder withMargin( final float margin )
	{
		model.setMargin( margin );
		return this;
	}

	public TableModelBuilder withFontSize( final float fontSize )
	{
		model.setFontSize( fontSize );
		return this;
	}
}
