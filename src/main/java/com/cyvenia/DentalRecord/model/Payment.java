/*
 * Records one payment made against an appointment: the appointment's id, a date-time kept as text,
 * the amount credited and notes.
 */
package com.cyvenia.DentalRecord.model;

/**
 * A row of the payment table.
 */
public class Payment {
    private int id;
    private int appointmentId;
    private String dateTime = "";
    /**
     * The amount paid. AppointmentTest expects a payment of 40 to raise the appointment's credit
     * to 40 and cut the patient's balance from 50 to 10. It also expects the payments screen to
     * refuse a credit of 0.
     */
    private double credit;
    private String notes = "";

    public Payment() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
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
