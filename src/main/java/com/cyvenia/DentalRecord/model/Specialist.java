/*
 * Holds a specialist's codes, contact details, specialty id, room, status id and notes behind
 * getters and setters. One extra public field, without accessors, carries the specialty's display
 * name. Strings start empty and ids start at 0.
 */
package com.cyvenia.DentalRecord.model;

/**
 * A row of the specialist table.
 */
public class Specialist {
    private int id;
    private String sid = "";
    private String ssn = "";
    private String name = "";
    private String phone = "";
    private String address = "";
    /**
     * The specialty is linked only by its numeric id. The name shown by the search lives in the
     * public specialtyName field, and setSpecialtyId does not update that text, so the two can
     * disagree after an edit.
     */
    private int specialtyId;
    private String room = "";
    /**
     * The status is an int with no meaning defined here; it is 0 until set.
     */
    private int statusId;
    private String notes = "";

    // Filled by the specialist search from the joined specialty
    public String specialtyName = "";

    public Specialist() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSsn() {
        return ssn;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSpecialtyId() {
        return specialtyId;
    }

    public void setSpecialtyId(int specialtyId) {
        this.specialtyId = specialtyId;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
