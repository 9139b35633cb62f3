/*
 * Holds one contact's id, clinic link, name, phone and email; phone and email are the kind of
 * values ContactIntents turns into dial, SMS and mail intents.
 */
package com.cyvenia.DentalRecord.model;

/**
 * A row of the contact table.
 */
public class Contact {
    private int id;
    /**
     * Id of the clinic the contact belongs to; 0 until set.
     */
    private int clinicId;
    /**
     * Text fields start empty, never null unless a setter is given null.
     */
    private String name = "";
    private String phone = "";
    private String email = "";

    public Contact() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClinicId() {
        return clinicId;
    }

    public void setClinicId(int clinicId) {
        this.clinicId = clinicId;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
