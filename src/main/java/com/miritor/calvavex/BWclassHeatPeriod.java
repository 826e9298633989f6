package com.miritor.calvavex;

/**
 * One heat period: its id (heid) and start and end dates ("dd-MM-yyyy"). Fields start as "".
 */
public class BWclassHeatPeriod {
    private String heid = "";
    private String startDate = "";
    private String endDate = "";

    public String getHeid() {
        return heid;
    }

    public void setHeid(String heid) {
        this.heid = heid;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
