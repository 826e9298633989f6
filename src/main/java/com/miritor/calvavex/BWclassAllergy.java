/*
 * Carries one allergy entry as four text fields behind getters and setters, with no parsing or
 * validation.
 */
package com.miritor.calvavex;

/**
 * One allergy record (bwMyCare_geninfo_allergies.php "allergy" entries). Fields start as "".
 */
public class BWclassAllergy {
    /**
     * Record id of the allergy, kept as text; setting it does not check that it is unique.
     */
    private String allid = "";
    private String allergy = "";
    private String reaction = "";
    private String notes = "";

    public String getAllid() {
        return allid;
    }

    /**
     * Stores the argument unchanged; null is accepted and replaces the "" default.
     */
    public void setAllid(String allid) {
        this.allid = allid;
    }

    public String getAllergy() {
        return allergy;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public String getReaction() {
        return reaction;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
