/*
 * Copies the app's database file to and from a folder on external storage, under a name the caller
 * gives or one built from the date, and lists or deletes those backup files. The file work is
 * handed to FileUtils. Backup, restore, listing, deleting and folder creation return false or an
 * empty list when external storage is not mounted.
 */
package com.cyvenia.DentalRecord.database;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

public class DbBackup {

    public static final String PACKAGE_NAME = "com.cyvenia.DentalRecord";
    public final static String DATABASE_NAME = "Dental.db";
    public final static String FOLDER_NAME = "DentalRecord";
    /**
     * This path is resolved once, when the class loads.
     */
    protected static final File BACKUP_DIR = new File(Environment.getExternalStorageDirectory().toString(), FOLDER_NAME);
    public final String TAG = "DbBackup";
    FileUtils fileUtils = new FileUtils();
    Context context;

    public DbBackup(Context context) {
        this.context = context;
    }

    public boolean ensureBackupFolder() {
        return fileUtils.ensureDirectory(FOLDER_NAME);
    }

    public boolean backup(String fileName) {
        File databaseFile;
        File backupFile;
        boolean result = false;

        if (isStorageAvailable()) {
            databaseFile = context.getDatabasePath(DATABASE_NAME);

            // A null or blank name falls back to a dated name, which is how backupDefault gets its
            // file.
            if (fileName == null || fileName.trim().equals("")) fileName = generateBackupName();

            backupFile = new File(BACKUP_DIR, fileName);

            try {
                // An existing file with the same name is deleted first so createNewFile can
                // succeed. If that delete fails, createNewFile returns false and the backup
                // reports false.
                if (backupFile.exists() && backupFile.delete()) {
                    DebugHelper.logTagged(TAG, "File deleted (previous)");
                }

                if (backupFile.createNewFile()) {
                    result = fileUtils.copyFile(databaseFile, backupFile);
                    DebugHelper.logTagged(TAG, "Backup done!");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    public String generateBackupName() {
        // Drops the three-character extension from Dental.db and appends the date with its dashes
        // removed, so yyyy-MM-dd gives Dental_yyyyMMdd.bk.
        return DATABASE_NAME.substring(0, DATABASE_NAME.length() - 3) + "_" + DateUtils.getCurrentDate().replace("-", "") + ".bk";
    }

    public boolean restore(String fileName) {
        File backupFile;
        File databaseFile;

        boolean result = false;

        if (isStorageAvailable()) {
            databaseFile = context.getDatabasePath(DATABASE_NAME);
            backupFile = new File(BACKUP_DIR, fileName);

            if (backupFile.exists()) {
                try {

                    // createNewFile only does something when no database file exists; copyFile
                    // overwrites the content either way.
                    if (databaseFile.createNewFile()) {
                        DebugHelper.logTagged(TAG, "File created");
                    }

                    result = fileUtils.copyFile(backupFile, databaseFile);
                    if (result) {
                        DebugHelper.logTagged(TAG, "Restore done!");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        return result;
    }

    public boolean backupDefault() {
        return backup("");
    }

    public boolean deleteBackup(String fileName) {
        return fileUtils.deleteFile(FOLDER_NAME, fileName);
    }

    public boolean isStorageAvailable() {
        return fileUtils.isExternalStorageMounted();
    }

    public String[] listBackups() {
        String[] files = fileUtils.listFilesWithExtension(FOLDER_NAME, ".bk");
        // Reverse name order puts generated names with later dates first, since their date digits
        // follow the same prefix.
        if (files.length > 0) Arrays.sort(files, Collections.reverseOrder());
        return files;
    }

}
