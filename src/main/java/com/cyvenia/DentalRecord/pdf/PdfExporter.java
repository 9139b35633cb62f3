/*
 * Turns header and row strings into a TableModel laid out for an A4 page, writes it to a PDF with
 * PdfTableWriter, then opens the file in ViewPDFActivity. Orientation follows the device. When
 * DeviceUtils does not report portrait, the page is treated as rotated, so the columns span the
 * page height and the rows run along its width. createTable and createSampleTable only build
 * models; saveTable does the file work and reports failures with a toast.
 */
package com.cyvenia.DentalRecord.pdf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.cyvenia.DentalRecord.R;
import com.cyvenia.DentalRecord.ViewPDFActivity;
import com.cyvenia.DentalRecord.database.DeviceUtils;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfExporter {
    /**
     * Layout constants in PDF points. MARGIN is taken off both ends of each page dimension.
     */
    private static final float MARGIN = 20;
    private static final float FONT_SIZE = 14;
    private static final float ROW_HEIGHT = 28;

    private static final float CELL_PADDING = 4;
    /**
     * Folder under the external storage root that receives the exported files.
     */
    private static final String FOLDER_NAME = "DentalRecord";

    private static final PDRectangle PAGE_SIZE = PDRectangle.A4;
    private static final PDFont BOLD_FONT = PDType1Font.HELVETICA_BOLD;
    private static final PDFont FONT = PDType1Font.HELVETICA;
    private Context context;

    public PdfExporter(final Context context) {
        this.context = context;
    }

    /**
     * Builds a demonstration model with ten fixed-width columns and three identical rows, using
     * the same layout settings as createTable.
     */
    public TableModel createSampleTable() {
        boolean landscape = !DeviceUtils.isPortrait(context);
        List<Column> columns = new ArrayList<Column>();
        columns.add(new Column("FirstName", 90));
        columns.add(new Column("LastName", 90));
        columns.add(new Column("Email", 230));
        columns.add(new Column("ZipCode", 43));
        columns.add(new Column("MailOptIn", 50));
        columns.add(new Column("Code", 80));
        columns.add(new Column("Branch", 39));
        columns.add(new Column("Product", 300));
        columns.add(new Column("Date", 120));
        columns.add(new Column("Channel", 43));
        
        String[][] data = new String[][]{new String[]{"FirstName", "LastName", "fakemail@mock.example", "12345", "yes", "XH4234FSD", "4334", "yFone 5 XS", "31/05/2013 07:15 am", "WEB"},
                new String[]{"FirstName", "LastName", "fakemail@mock.example", "12345", "yes", "XH4234FSD", "4334", "yFone 5 XS", "31/05/2013 07:15 am", "WEB"},
                new String[]{"FirstName", "LastName", "fakemail@mock.example", "12345", "yes", "XH4234FSD", "4334", "yFone 5 XS", "31/05/2013 07:15 am", "WEB"}};
        TableModelBuilder tableModelBuilder = new TableModelBuilder();
        // Space for rows: on a rotated page the A4 width runs vertically, so that dimension minus
        // two margins limits how many rows fit.
        float availableSpace = landscape ? PAGE_SIZE.getWidth() - MARGIN * 2 : PAGE_SIZE.getHeight() - MARGIN * 2;
        tableModelBuilder.withCellPadding(CELL_PADDING).
                withColumns(columns).withRows(data).withAvailableSpace(availableSpace).withRowCount(data.length).
                withRowHeight(ROW_HEIGHT).withMargin(MARGIN).withPageSize(PAGE_SIZE).withLandscape(landscape).
                withHeaderFont(BOLD_FONT).withBodyFont(FONT).withFontSize(FONT_SIZE);
        return tableModelBuilder.build();
    }

    public TableModel createTable(String[] headers, String[][] data) {
        boolean landscape = !DeviceUtils.isPortrait(context);
        // Portrait A4 (about 595 × 842 pt) gives a columnsSpace of about 555.28 and an
        // availableSpace of about 801.89. The landscape branch swaps the two.
        float columnsSpace = landscape ? PAGE_SIZE.getHeight() - MARGIN * 2 : PAGE_SIZE.getWidth() - MARGIN * 2;
        float availableSpace = landscape ? PAGE_SIZE.getWidth() - MARGIN * 2 : PAGE_SIZE.getHeight() - MARGIN * 2;
        // The cast applies to columnsSpace before the division, so widths are whole points: 555 /
        // 4 headers gives 138 each. headers must be non-empty.
        int columnWidth = (int) columnsSpace / headers.length;
        List<Column> columns = new ArrayList<>();
        for (String header: headers) {
            columns.add(new Column(header, columnWidth));
        }
        TableModelBuilder tableModelBuilder = new TableModelBuilder();
        // withRowCount takes data.length, so paging covers every row passed in.
        tableModelBuilder.withCellPadding(CELL_PADDING).
                withColumns(columns).withRows(data).withAvailableSpace(availableSpace).withRowCount(data.length).
                withRowHeight(ROW_HEIGHT).withMargin(MARGIN).withPageSize(PAGE_SIZE).withLandscape(landscape).
                withHeaderFont(BOLD_FONT).withBodyFont(FONT).withFontSize(FONT_SIZE);
        return tableModelBuilder.build();
    }

    /**
     * filePath is a file name inside the DentalRecord folder. An existing file with that name is
     * deleted first, so the export replaces it.
     */
    public void saveTable(TableModel table, String filePath) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory().toString(), FOLDER_NAME);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, filePath);
            if(file.exists()) {
                 file.delete();
            }
            PdfTableWriter writer = new PdfTableWriter();
            String path = file.getAbsolutePath();
            writer.saveToFile(table, path);

            openViewer(path);
        } catch (SecurityException e) {
            // Storage access was refused. The %s in the permission_request template is replaced
            // with the storage-access text.
            final String template = context.getResources().getString(R.string.permission_request);
            final String message = template.replace("%s", context.getResources().getString(R.string.permission_storage_access));
            Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
        } catch (Exception e) {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.dialog_sd_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void openViewer(final String path) {
        Intent intent = new Intent(this.context, ViewPDFActivity.class);
        // The absolute file path goes in the "path" extra.
        intent.putExtra("path", path);
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
