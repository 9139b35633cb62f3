/*
 * Holds one patient's medical history: record number, last exam date, height and weight, and three
 * free-text sections for general, lifestyle and dental information, with get and set pairs only.
 */
package com.cyvenia.DentalRecord.model;

/**
 * A row of the medical_history table.
 */
public class MedicalHistory {
    private int id;
    /**
     * Kept as text, so a record number may carry letters or leading zeros.
     */
    private String historyNumber = "";
    /**
     * Links the history to a patient by id; 0 until set.
     */
    private int patientId;
    /**
     * Date kept as a string with no format checked here; empty until set.
     */
    private String dateLastExam = "";
    /**
     * Both measures start at 0.0; no unit or range is enforced.
     */
    private double height;
    private double weight;
    /**
     * Text sections start empty, never null unless a setter is given null.
     */
    private String generalInfo = "";
    private String lifestyleInfo = "";
    private String dentalInfo = "";

    public MedicalHistory() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHistoryNumber() {
        return historyNumber;
    }

    public void setHistoryNumber(String historyNumber) {
        this.historyNumber = historyNumber;
    }

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public String getDateLastExam() {
        return dateLastExam;
    }

    public void setDateLastExam(String dateLastExam) {
        this.dateLastExam = dateLastExam;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getGeneralInfo() {
        return generalInfo;
    }

    public void setGeneralInfo(String generalInfo) {
        this.generalInfo = generalInfo;
    }

    public String getLifestyleInfo() {
        return lifestyleInfo;
    }

    public void setLifestyleInfo(String lifestyleInfo) {
        this.lifestyleInfo = lifestyleInfo;
    }

    public String getDentalInfo() {
        return dentalInfo;
    }

    public void setDentalInfo(String dentalInfo) {
        this.dentalInfo = dentalInfo;
    }
}
