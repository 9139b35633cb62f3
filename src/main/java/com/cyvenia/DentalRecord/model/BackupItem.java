package com.cyvenia.DentalRecord.model;

/**
 * A backup file shown in the backup list.
 */
public class BackupItem {
    public int id;
    public String name;

    public BackupItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
