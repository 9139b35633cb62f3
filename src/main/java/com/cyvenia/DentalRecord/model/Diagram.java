package com.cyvenia.DentalRecord.model;

import com.cyvenia.DentalRecord.dental.ToothChart;

import java.util.Arrays;

/**
 * A row of the diagram table: the marks of teeth 1..52 (columns tooth_01 .. tooth_52).
 * Every tooth starts blank.
 */
public class Diagram {
    private int id;
    private int patientId;
    private String date = "";
    // Index 0 is unused, so that teeth are numbered 1..52 like the columns
    private String[] teeth = new String[53];

    public Diagram() {
        Arrays.fill(teeth, ToothChart.BLANK_MARKS);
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    // Never null: a tooth set to null reads as blank
    public String getTooth(int number) {
        return teeth[number] == null ? ToothChart.BLANK_MARKS : teeth[number];
    }

    public void setTooth(int number, String marks) {
        teeth[number] = marks;
    }
}
