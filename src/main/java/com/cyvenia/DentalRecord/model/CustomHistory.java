/*
 * Holds one language's three history template texts, general, lifestyle and dental, which share
 * their section names with the info fields of MedicalHistory.
 */
package com.cyvenia.DentalRecord.model;

/**
 * A row of the custom_history table: the history templates of one language.
 */
public class CustomHistory {
    private int id;
    /**
     * Language code of the templates; empty until set.
     */
    private String langCode = "";
    /**
     * The three text fields start empty, so an unset section reads as an empty string, not null.
     */
    private String general = "";
    private String lifestyle = "";
    private String dental = "";

    public CustomHistory() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getGeneral() {
        return general;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    public String getLifestyle() {
        return lifestyle;
    }

    public void setLifestyle(String lifestyle) {
        this.lifestyle = lifestyle;
    }

    public String getDental() {
        return dental;
    }

    public void setDental(String dental) {
        this.dental = dental;
    }
}
