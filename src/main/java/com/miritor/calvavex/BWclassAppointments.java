/*
 * Serializable data holder for one appointment: identifier, description, date, vet name, notes,
 * type, repetition and alert tags, a calendar id and a history flag, each with plain getters and
 * setters. toString returns the description for display, and isSection always answers false.
 */
package com.miritor.calvavex;

import java.io.Serializable;

public class BWclassAppointments implements Serializable {
    /**
     * Fixed version id so that serialized instances stay readable across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * String fields start as null until set, so getters can return null.
     */
    private String appoid;
    private String description;
    private String date;
    private String vetname;
    private String notes;
    private String type;
    /**
     * Both integer tags start at 0 when not set.
     */
    private int repetitionTag = 0;
    private int alertTag = 0;
    private String id_calendar;
    /**
     * Holds a string rather than a boolean; it starts as "no".
     */
    private String inHistory = "no";// Saved in History or not

    public String getAppoid() {
        return appoid;
    }

    public void setAppoid(String appoid) {
        this.appoid = appoid;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRepetitionTag() {
        return repetitionTag;
    }

    public void setRepetitionTag(int repetitionTag) {
        this.repetitionTag = repetitionTag;
    }

    public int getAlertTag() {
        return alertTag;
    }

    public void setAlertTag(int alertTag) {
        this.alertTag = alertTag;
    }

    public String getIdCalendar() {
        return id_calendar;
    }

    public void setIdCalendar(String id_calendar) {
        this.id_calendar = id_calendar;
    }

    public String getInHistory() {
        return inHistory;
    }

    public void setInHistory(String inHistory) {
        this.inHistory = inHistory;
    }

    // Returns the description as the display text
    public String toString() {
        // Returns null when no description has been set.
        return description;
    }

    // An appointment is never a section entry
    public boolean isSection() {
        return false;
    }


}
