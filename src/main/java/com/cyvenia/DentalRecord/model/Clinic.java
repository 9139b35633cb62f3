/*
 * Holds one clinic's id and its name, address, webpage and notes as plain get and set pairs.
 */
package com.cyvenia.DentalRecord.model;

/**
 * A row of the clinic table.
 */
public class Clinic {
    /**
     * 0 until set; the model assigns no ids itself.
     */
    private int id;
    /**
     * Text fields start as empty strings, so getters return null only after a setter is given
     * null.
     */
    private String name = "";
    private String address = "";
    private String webpage = "";
    private String notes = "";

    public Clinic() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWebpage() {
        return webpage;
    }

    public void setWebpage(String webpage) {
        this.webpage = webpage;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
