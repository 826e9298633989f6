/*
 * Carries one medical-history entry as six text fields. Each setter stores its argument unchanged,
 * so a null replaces the "" default.
 */
package com.miritor.calvavex;

/**
 * One medical-history record (bwMyCare_medicalHistory.php "history" entries). Fields start as "".
 */
public class BWclassMedical {
    private String medid = "";
    private String description = "";
    /**
     * The date is free text; no format is enforced here, so sorting or comparing entries by date
     * needs parsing first.
     */
    private String date = "";
    private String vetname = "";
    private String type = "";
    private String notes = "";

    public String getMedid() {
        return medid;
    }

    /**
     * Ids are kept as text and not checked for uniqueness or form.
     */
    public void setMedid(String medid) {
        this.medid = medid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVetname() {
        return vetname;
    }

    public void setVetname(String vetname) {
        this.vetname = vetname;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
