package com.cyvenia.DentalRecord.model;

import com.cyvenia.DentalRecord.database.DateUtils;

/**
 * A row of the appointment table. A new appointment starts at the current date and time.
 */
public class Appointment {
    private int id;
    private int patientId;
    private int specialistId;
    private int clinicId;
    private String dateTime = DateUtils.getCurrentDateTime();
    private double charge;
    private double credit;
    private String notes = "";

    // Filled by the appointment search from the joined patient
    public String patientName = "";
    // Filled by the appointment search from the joined specialist
    public String specialistName = "";

    public Appointment() {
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

    public int getSpecialistId() {
        return specialistId;
    }

    public void setSpecialistId(int specialistId) {
        this.specialistId = specialistId;
    }

    public int getClinicId() {
        return clinicId;
    }

    public void setClinicId(int clinicId) {
        this.clinicId = clinicId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public double getCharge() {
        return charge;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
