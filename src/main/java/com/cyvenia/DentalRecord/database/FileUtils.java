/*
 * Works with files in folders directly under the external storage root: saving bitmaps as JPEG,
 * saving text, copying and deleting files, and listing names by extension. Most folder-based
 * methods call getOrCreateDirectory, which returns null when storage is unmounted or the folder
 * cannot be made, and the caller then returns false or an empty array. Views are captured either
 * by drawing into a new bitmap or from the drawing cache, and the result is passed to saveBitmap.
 */
package com.cyvenia.DentalRecord.database;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {
    public final String TAG = "FileUtils";

    /**
     * Draws the view at its measured size into a 16-bit RGB bitmap, so transparency is lost. An
     * unmeasured view with zero size makes createBitmap throw.
     */
    public Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        v.draw(c);

        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
        }

        return b;
    }

    public boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns false without touching dst when src is missing. A failed delete of dst is only
     * logged, since copyFile overwrites its content anyway.
     */
    public boolean copyFileReplacing(File src, File dst) {
        try {
            if (src.exists()) {
                if (dst.delete()) {
                    DebugHelper.logTagged(TAG, "File deleted (previous)");
                }
                return copyFile(src, dst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean ensureDirectory(String folderName) {
        boolean result = false;

        if (isExternalStorageMounted()) {
            File folder = new File(Environment.getExternalStorageDirectory().toString(), folderName);

            // True when the folder already exists or mkdirs creates it; false when storage is
            // unmounted.
            result = folder.exists();

            if (!result) result = folder.mkdirs();
        }
        return result;
    }

    public boolean deleteFile(String folderName, String fileName) {
        File destinationDirectory;
        boolean result = false;

        destinationDirectory = getOrCreateDirectory(folderName);

        if (destinationDirectory != null) {

            File file = new File(destinationDirectory, fileName);

            try {

                // True only when the file existed and was deleted, so a missing file gives false.
                // Looking up the folder may create it as a side effect.
                if (file.exists() && file.delete()) {
                    DebugHelper.logTagged(TAG, fileName + " File deleted");
                    result = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    public boolean saveBitmap(String folderName, String fileName, Bitmap bitImage, int quality) {
        File destinationDirectory;
        boolean result = false;

        destinationDirectory = getOrCreateDirectory(folderName);

        if (destinationDirectory != null && bitImage != null) {

            File file = new File(destinationDirectory, fileName);

            // try-with-resources closes the stream even when compressing throws.
            try (OutputStream stream = new FileOutputStream(file)) {

                // Always writes JPEG whatever the file name's extension; quality runs from 0 to
                // 100.
                bitImage.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                stream.flush();
                result = true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                DebugHelper.logTagged(TAG, "Error file not found: " + fileName);
            } catch (IOException e) {
                e.printStackTrace();
                DebugHelper.logTagged(TAG, "Error saving file: " + fileName);
            }

        }

        return result;
    }

    public boolean saveView(String folderName, String fileName, View view) {
        return saveViewWithCache(folderName, fileName, view, 100);
    }

    public boolean saveViewWithCache(String folderName, String fileName, View view, int quality) {
        // The drawing cache is turned on just long enough to take a bitmap from it, and turned off
        // after saving.
        view.setDrawingCacheEnabled(true);
        boolean result = saveBitmap(folderName, fileName, Bitmap.createBitmap(view.getDrawingCache()), quality);
        view.setDrawingCacheEnabled(false);
        return result;
    }

    public boolean saveText(String folderName, String fileName, String contents) {
        File destinationDirectory;
        boolean result = false;

        destinationDirectory = getOrCreateDirectory(folderName);

        if (destinationDirectory != null) {

            File file = new File(destinationDirectory, fileName);

            try {

                if (file.exists() && file.delete()) DebugHelper.logTagged(TAG, fileName + " File deleted (previous)");

                // getBytes uses the platform default charset.
                byte[] data = contents.getBytes();

                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(data);
                    DebugHelper.logTagged(TAG, fileName + " File saved");
                    result = true;
                }

            } catch (IOException e) {
                e.printStackTrace();
                DebugHelper.logTagged(TAG, "Error saving file: " + fileName);
            }

        }

        return result;
    }

    public File getOrCreateDirectory(String folderName) {
        File destinationDirectory = null;

        if (isExternalStorageMounted()) {

            // Create a new folder in SD Card
            destinationDirectory = new File(Environment.getExternalStorageDirectory().toString(), folderName);

            // Null here covers an unmounted storage or a failed mkdirs, and every caller checks
            // for it.
            if (!destinationDirectory.exists() && !destinationDirectory.mkdirs()) {
                destinationDirectory = null;
            }
        }

        return destinationDirectory;
    }

    /**
     * Copies the whole file through channels, replacing dst's content. Returns false only when src
     * is missing, and otherwise whether dst exists afterwards. An IOException reaches the caller
     * only after finally has closed whichever channels were opened.
     */
    public boolean copyFile(File src, File dst) throws IOException {
        boolean result = false;

        if (src.exists()) {
            FileChannel in = new FileInputStream(src).getChannel();
            FileChannel out = null;
            try {
                out = new FileOutputStream(dst).getChannel();
                in.transferTo(0, in.size(), out);
                DebugHelper.logTagged(TAG, "File copied");
            } finally {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }

            result = dst.exists();
        }

        return result;
    }

    public boolean saveViewCompressed(String folderName, String fileName, View view, int quality) {
        return saveBitmap(folderName, fileName, captureView(view), quality);
    }

    public String[] listFilesWithExtension(String folderName, final String extension) {
        File destinationDirectory;
        String[] result = new String[]{};

        destinationDirectory = getOrCreateDirectory(folderName);

        if (destinationDirectory != null) {
            File[] list = destinationDirectory.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Both the name and the extension pass through DateUtils.toLower before the
                    // suffix test.
                    return DateUtils.toLower(name).endsWith(DateUtils.toLower(extension));
                }
            });

            result = new String[list.length];

            for (int i = 0; i < list.length; i++) {
                result[i] = list[i].getName();
            }
        }

        return result;
    }
}
