/*
 * Holds one patient's identity, contact, emergency and billing values as plain fields, each with a
 * getter and setter, and no logic ties one field to another. The string fields start as empty
 * strings and the numbers as zero. A fresh instance therefore reads back empty values rather than
 * null until a setter stores something else.
 */
package com.cyvenia.DentalRecord.model;

/**
 * A row of the patient table.
 */
public class Patient {
    /**
     * Row id; stays 0 until a caller sets it from the database.
     */
    private int id;
    private String pid = "";
    private String ssn = "";
    private String name = "";
    /**
     * The birthday is kept as text and the age as a separate int. Neither setter updates the
     * other, so code that changes one must set the other itself.
     */
    private String birthday = "";
    private int age;
    /**
     * The gender and marital status are stored only as numeric ids, with 0 until set. This class
     * holds no names or lookups for them.
     */
    private int genderId;
    private int maritalStatusId;
    private String address = "";
    private String email = "";
    private String cellPhone = "";
    private String homePhone = "";
    private String workPhone = "";
    private String emergencyContact = "";
    private String emergencyPhone = "";
    private String notes = "";
    /**
     * The charge, credit and balance setters store what they are given, and nothing here keeps the
     * three in step. AppointmentTest expects the database to recompute them so that balance is
     * charge minus credit. For example, 30 charged and 10 paid give a balance of 20, and 50
     * charged and 40 paid give 10.
     */
    private double charge;
    private double credit;
    private double balance;

    public Patient() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGenderId() {
        return genderId;
    }

    public void setGenderId(int genderId) {
        this.genderId = genderId;
    }

    public int getMaritalStatusId() {
        return maritalStatusId;
    }

    public void setMaritalStatusId(int maritalStatusId) {
        this.maritalStatusId = maritalStatusId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getEmergencyContact() {
        return emergencyContact;
    }

    public void setEmergencyContact(String emergencyContact) {
        this.emergencyContact = emergencyContact;
    }

    public String getEmergencyPhone() {
        return emergencyPhone;
    }

    public void setEmergencyPhone(String emergencyPhone) {
        this.emergencyPhone = emergencyPhone;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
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

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
