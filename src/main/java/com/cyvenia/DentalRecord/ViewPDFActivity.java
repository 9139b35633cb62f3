/*
 * Shows a PDF file from a path given in the intent and offers a share action for it. onCreate only
 * reads the path. Each onStart asks for storage permission with REQUEST_SHOW_PDF, and
 * handleRequest receives that code and then loads the file into the PDFView. Sharing sends the
 * same file to a chooser as a file URI.
 */
package com.cyvenia.DentalRecord;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cyvenia.DentalRecord.base.PermissionActivity;
import com.cyvenia.DentalRecord.database.DateUtils;
import com.cyvenia.DentalRecord.database.DebugHelper;
import com.github.barteksc.pdfviewer.PDFView;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.File;

public class ViewPDFActivity extends PermissionActivity {

    //region Attributes
    private static final int REQUEST_CODE = 10;
    /**
     * Operation code passed to runPermissionRequest and checked in handleRequest to decide to
     * display the PDF.
     */
    protected static final int REQUEST_SHOW_PDF = 99;
    private PDFView pdfView;
    private File pdfFile;
    /**
     * Stays empty when the intent has no path extra.
     */
    private String pdfPath = "";
    //endregion

    //region UI & Paint
    @Override
    protected int getLayoutResId() {
        return R.layout.view_pdf_activity;
    }
    //endregion

    private void showPdf() {
        try {
            pdfFile = new File(pdfPath);
            // If the file is missing, the activity closes instead of showing an empty viewer.
            if (pdfFile.exists()) {
                pdfView.fromFile(pdfFile)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .enableAntialiasing(true)
                        .load();
            } else {
                finish();
            }
        } catch (Exception ex) {
            // Errors are only logged, so the screen stays open with nothing loaded.
            DebugHelper.logTagged("Error ViewPDFActivity/showPDF", ex.getMessage());
        }
    }

    private void sharePdf() {
        try {
            pdfFile = new File(pdfPath);
            // Builds a file: URI from the path, so the receiving app reads the file directly from
            // that path.
            Uri uri = Uri.fromFile(pdfFile);
            Intent pdfIntent = new Intent(Intent.ACTION_SEND);
            pdfIntent.setType("application/pdf");
            pdfIntent.putExtra(Intent.EXTRA_SUBJECT, "PDF");
            pdfIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(pdfIntent, getResources().getString(R.string.common_bt_share)));
        } catch (Exception ex) {
            DebugHelper.logTagged("Error ViewPDFActivity/sharePDF", ex.getMessage());
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DateUtils.applyLanguage(getApplicationContext());
        setContentView(getLayoutResId());

        // Re-Set default toolbar
        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        pdfView = (PDFView) findViewById(R.id.pdfView);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pdfPath = extras.getString("path", "");
        }

        // Called even though this class only shows and shares the file and does not use PDFBox
        // itself.
        PDFBoxResourceLoader.init(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_pdf, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share_pdf:
                sharePdf();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so the PDF is loaded again each time the screen becomes visible.
        runPermissionRequest(REQUEST_SHOW_PDF, REQUEST_STORAGE);
    }

    @Override
    protected void handleRequest(int operation) {
        switch (operation) {
            case REQUEST_SHOW_PDF:
                showPdf();
                // The pending request is cleared after each operation, known or not, so it does
                // not run a second time.
                clearPendingRequest();
                break;
            default:
                clearPendingRequest();
                break;
        }
    }
}
