/*
 * Links one task to a tooth on a patient's diagram, with its own charge, a done flag, the
 * appointment it was done in and notes. The codeName field is extra display text with no
 * accessors.
 */
package com.cyvenia.DentalRecord.model;

/**
 * A row of the treatment table.
 */
public class Treatment {
    private int id;
    private int diagramId;
    private int toothId;
    private int taskId;
    /**
     * Kept as text. AppointmentTest expects a treatment ticked on an appointment to take that
     * appointment's date-time here, and an unticked one to go back to the diagram's date.
     */
    private String planned = "";
    /**
     * The treatment keeps its own charge, separate from the task's cost.
     */
    private double charge;
    /**
     * Used as a flag: 1 for done and 0 for open in the tests. Ticking on the charges screen sets
     * it to 1 and stores that appointment's id below. Unticking sets both back to 0.
     */
    private int done;
    private int appointmentId;
    private String notes = "";

    // Filled from the joined task as "code : name"
    public String codeName = "";

    public Treatment() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDiagramId() {
        return diagramId;
    }

    public void setDiagramId(int diagramId) {
        this.diagramId = diagramId;
    }

    public int getToothId() {
        return toothId;
    }

    public void setToothId(int toothId) {
        this.toothId = toothId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getPlanned() {
        return planned;
    }

    public void setPlanned(String planned) {
        this.planned = planned;
    }

    public double getCharge() {
        return charge;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
