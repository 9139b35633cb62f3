/*
 * Describes one billable task by code, name, description and cost. It can be filled all at once
 * through the five-argument constructor or field by field.
 */
package com.cyvenia.DentalRecord.model;

/**
 * A row of the task table.
 */
public class Task {
    private int id;
    private String code = "";
    private String name = "";
    private String description = "";
    private double cost;

    public Task() {
    }

    /**
     * Arguments follow field order. The tests pass id 0 and use the id returned by the save
     * instead, as in new Task(0, "T11", "Filling", "", 30).
     */
    public Task(int id, String code, String name, String description, double cost) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.description = description;
        this.cost = cost;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }
}
