package com.cyvenia.DentalRecord.pdf;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;

import java.io.IOException;
import java.util.Arrays;

/**
 * Helper class to write a table to a pdf file. Makes use of the Apache PDF Box.
 *
 */
public class PdfTableWriter
{
	boolean enabled = false;

	private PDPageContentStream createContentStream( PDDocument doc, PDPage page, TableModel table ) throws IOException
	{
		// Replaces any existing page content (no append) and writes the stream uncompressed.
		PDPageContentStream contentStream = new PDPageContentStream( doc, page, false, false );

		if( table.isLandscape() )
		{
			// Rotates drawing by 90 degrees and shifts it by the page width. Callers then use
			// landscape coordinates, where x runs along the page height, to match the rotation set
			// in addPage.
			contentStream.concatenate2CTM( 0, 1, -1, 0, table.getPageSize().getWidth(), 0 );
		}
		return contentStream;
	}

	private void drawTable( TableModel table, String[][] currentPageContent, PDPageContentStream contentStream ) throws IOException
	{
		// Top edge of the table
		float tableTopY;
		if( table.isLandscape() )
		{
			// In landscape the vertical extent is the page width, so on A4 the top is about 595 -
			// 20 = 575.
			tableTopY = table.getPageSize().getWidth() - table.getMargin();
		}
		else
		{
			tableTopY = table.getPageSize().getHeight() - table.getMargin();
		}

		// Draw row and column lines
		drawGridLines( table, currentPageContent, contentStream, tableTopY );

		// Position of the first text line, vertically centred in the row
		final float textx = table.getMargin() + table.getCellPadding();
		// Font bounding boxes are in 1000ths of the text size. Lowering the row middle by a
		// quarter of that height roughly centres the baseline in the row.
		final float texty = tableTopY - (table.getRowHeight() / 2) - (( table.getBodyFont().getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * table.getFontSize() ) / 4);

		// Write column headers
		contentStream.setFont( table.getHeaderFont(), table.getFontSize() );
		// The header row always comes first on every page, and each body row is drawn one row
		// height lower.
		drawRow( table.getHeaders(), contentStream, textx, texty, table );

		float nexty = texty - table.getRowHeight();
		float nextx = table.getMargin() + table.getCellPadding();

		// Write column contents
		contentStream.setFont( table.getBodyFont(), table.getFontSize() );

		for (String[] aCurrentPageContent : currentPageContent) {
			drawRow(aCurrentPageContent, contentStream, nextx, nexty, table);
			nexty -= table.getRowHeight();
			nextx = table.getMargin() + table.getCellPadding();
		}

		// This closes the stream, so each page needs its own stream from createContentStream.
		contentStream.close();
	}

	private void drawGridLines( TableModel table, String[][] currentPageContent, PDPageContentStream contentStream, float tableTopY ) throws IOException
	{
		// Draw row lines
		float y = tableTopY;
		// Draws rows + 2 horizontal lines: the top edge, the line under the header, and one under
		// each row. Three rows give 5 lines.
		for( int i = 0; i <= currentPageContent.length + 1; i++ )
		{
			contentStream.drawLine( table.getMargin(), y, table.getMargin() + table.getTotalWidth(), y );
			y -= table.getRowHeight();
		}

		// Draw column lines
		final float tableYLength = table.getRowHeight() + (table.getRowHeight() * currentPageContent.length);
		final float tableBottomY = tableTopY - ( tableYLength );
		float nextx = table.getMargin();

		for( int i = 0; i < table.getColumnCount(); i++ )
		{
			contentStream.drawLine( nextx, tableTopY, nextx, tableBottomY );
			nextx += table.getColumns().get( i ).getWidth();
		}

		// Closing line at the right edge, giving columnCount + 1 vertical lines.
		contentStream.drawLine( nextx, tableTopY, nextx, tableBottomY );
	}

	/**
	 * Writes a row to the content stream.
	 */
	private void drawRow( String[] content, PDPageContentStream contentStream, float nextx, float nexty, TableModel table ) throws IOException
	{
		// content must hold at least getColumnCount() entries. Null cells print as empty text.
		for( int i = 0; i < table.getColumnCount(); i++ )
		{
			String text = content[ i ];
			contentStream.beginText();
			contentStream.moveTextPositionByAmount( nextx, nexty );

			if(text == null) {
				text = "";
			}

			contentStream.drawString( text );
			contentStream.endText();
			nextx += table.getColumns().get( i ).getWidth();
		}
	}

	/**
	 * Returns the contents of the table to write, based on the page number
	 */
	private String[][] getPageRows( TableModel tableModel, Integer rowsPerPage, int pageNum )
	{
		// Page n covers rows n*rowsPerPage up to, but not including, the next page's start,
		// clipped to the row count. With 27 per page, page 1 covers rows 27 to 53.
		int startRange = ( pageNum * rowsPerPage );
		int endRange = ( pageNum * rowsPerPage ) + rowsPerPage;
		if( endRange > tableModel.getRowCount())
		{
			endRange = tableModel.getRowCount();
		}
		return Arrays.copyOfRange( tableModel.getRows(), startRange, endRange );
	}

	private PDPage addPage( PDDocument doc, TableModel table )
	{
		PDPage page = new PDPage();
		page.setMediaBox( table.getPageSize() );

		// Use Landscape coordinates
		page.setRotation(  ( ( table.isLandscape() ) ? 90 : 0 ) );
		doc.addPage( page );
		return page;
	}

	/**
	 * Saves a document to a file.
	 * @param table The table to write to a file.
	 * @param filename The filename to save to.
	 * @throws IOException
	 */
	public void saveToFile( TableModel table, String filename ) throws IOException
	{
		PDDocument doc = null;
		try
		{
			doc = new PDDocument();
			writePages( doc, table );
			doc.save( filename );
		}
		finally
		{
			// The document is closed even when writing or saving throws.
			if( doc != null )
			{
				doc.close();
			}
		}
	}

	/**
	 * Writes the pages of the table to the document.
	 * @param doc
	 * @param table
	 * @throws IOException
	 */
	public void writePages( PDDocument doc, TableModel table ) throws IOException
	{
		PDPageContentStream contentStream;

		// Calculate how many rows are able to be displayed
		Integer rowsPerPage = new Double( Math.floor( table.getAvailableSpace() / table.getRowHeight() ) ).intValue() - 1;
		// Three rows with 27 per page gives 1 page. A row count of zero gives no pages at all.
		Integer pageCount = new Double( Math.ceil( table.getRowCount().floatValue() / rowsPerPage ) ).intValue();

		// create pages
		for( int currentPage = 0; currentPage < pageCount; currentPage++ )
		{
			PDPage page = addPage( doc, table );
			contentStream = createContentStream( doc, page, table );
			String[][] currentPageContent = getPageRows( table, rowsPerPage, currentPage );
			drawTable( table, currentPageContent, contentStream );
		}
	}
}
