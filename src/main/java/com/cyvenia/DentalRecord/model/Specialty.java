/*
 * Pairs a specialty's row id with its name: the two-argument constructor fills both, and the empty
 * one leaves id 0 and name empty.
 */
package com.cyvenia.DentalRecord.model;

/**
 * A row of the specialty table.
 */
public class Specialty {
    private int id;
    private String name = "";

    public Specialty() {
    }

    public Specialty(int id, String name) {
        this.id = id;
        this.name = name;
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
}
