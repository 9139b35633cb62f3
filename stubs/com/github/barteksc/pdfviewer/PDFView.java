// Stand-in for the AndroidPdfViewer PDFView: a scrolling column that opens the PDF file with pdfbox-android
// and shows each page, rendered into a bitmap, one under the other.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

public class PDFView extends ScrollView {
    private static final float PAGE_SCALE = 1.5f;
    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        // Swipe, double tap and antialiasing belong to the original viewer's own paging and zoom;
        // the stand-in scrolls its column of pages, vertically as the caller asks, and keeps these as they are.
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public void load() throws IOException {
            pages.removeAllViews();
            PDDocument document = PDDocument.load(file);
            try {
                PDFRenderer renderer = new PDFRenderer(document);
                for (int i = 0; i < document.getNumberOfPages(); i++) {
                    ImageView page = new ImageView(getContext());
                    page.setAdjustViewBounds(true);
                    page.setImageBitmap(renderer.renderImage(i, PAGE_SCALE));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = 8;
                    pages.addView(page, params);
                }
            } finally {
                document.close();
            }
        }
    }
}
