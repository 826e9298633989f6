/*
 * Holds one weight entry as three text fields; the weight stays a string, so any unit or
 * arithmetic belongs to the caller.
 */
package com.miritor.calvavex;

/**
 * One weight record (bwMyCare_geninfo_weight.php "weight" entries). Fields start as "".
 */
public class BWclassWeight {
    private String weid = "";
    private String weight = "";
    private String date = "";

    public String getWeid() {
        return weid;
    }

    public void setWeid(String weid) {
        this.weid = weid;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
