/*
 * Carries one stored picture for a patient: its row id, the owning patient's id, the image bytes
 * and free-text notes.
 */
package com.cyvenia.DentalRecord.model;

/**
 * A row of the patient_image table.
 */
public class PatientImage {
    private int id;
    private int patientId;
    /**
     * Starts null, unlike notes. The getter returns the very array the setter received, so changes
     * made to that array show through this object.
     */
    private byte[] image;
    private String notes = "";

    public PatientImage() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
