/*
 * Holds one lost-or-found report as plain strings, with a getter and setter for each field and
 * toString giving the dog's name. Every field starts as an empty string, so a getter for a field
 * the parser never set returns "" instead of null.
 */
package com.miritor.lostfound;

public class LostFoundReport {
    /**
     * Filled from the report's "id" key and passed as the "reportID" extra when a grid cell is
     * tapped.
     */
    private String reportID;
    private String user_id;
    private String contact_display_address;
    private String contact_email;
    private String contact_phone;
    private String dog_breed;
    private String dog_name;
    private String dog_gender;
    /**
     * Filled from the nested "dog" object's "thumbnail" key and passed to the image view as the
     * URL to load.
     */
    private String dog_thumbnail;
    private String dog_background;
    /**
     * Kept as the raw string from the "last_seen_at" key; no date parsing happens here.
     */
    private String last_seen_at;
    private String found_at;
    private String message;
    private String poster_image;
    private String poster_pdf;
    /**
     * Defaults all fields to "" so callers can show or compare them without null checks; the
     * setters store whatever they are given, including null.
     */
    public LostFoundReport(){
        reportID = "";
        user_id = "";
        contact_display_address = "";
        contact_email = "";
        contact_phone = "";
        dog_breed = "";
        dog_name = "";
        dog_gender = "";
        dog_thumbnail = "";
        dog_background = "";
        last_seen_at = "";
        found_at = "";
        message = "";
        poster_image = "";
        poster_pdf = "";
    }

    public String getReportID() {
        return reportID;
    }

    public void setReportID(String reportID) {
        this.reportID = reportID;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getContact_display_address() {
        return contact_display_address;
    }

    public void setContact_display_address(String contact_display_address) {
        this.contact_display_address = contact_display_address;
    }

    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getDog_breed() {
        return dog_breed;
    }

    public void setDog_breed(String dog_breed) {
        this.dog_breed = dog_breed;
    }

    public String getDog_name() {
        return dog_name;
    }

    public void setDog_name(String dog_name) {
        this.dog_name = dog_name;
    }

    public String getDog_gender() {
        return dog_gender;
    }

    public void setDog_gender(String dog_gender) {
        this.dog_gender = dog_gender;
    }

    public String getDog_thumbnail() {
        return dog_thumbnail;
    }

    public void setDog_thumbnail(String dog_thumbnail) {
        this.dog_thumbnail = dog_thumbnail;
    }

    public String getDog_background() {
        return dog_background;
    }

    public void setDog_background(String dog_background) {
        this.dog_background = dog_background;
    }

    public String getLast_seen_at() {
        return last_seen_at;
    }

    public void setLast_seen_at(String last_seen_at) {
        this.last_seen_at = last_seen_at;
    }

    public String getFound_at() {
        return found_at;
    }

    public void setFound_at(String found_at) {
        this.found_at = found_at;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPoster_image() {
        return poster_image;
    }

    public void setPoster_image(String poster_image) {
        this.poster_image = poster_image;
    }

    public String getPoster_pdf() {
        return poster_pdf;
    }

    public void setPoster_pdf(String poster_pdf) {
        this.poster_pdf = poster_pdf;
    }

    /**
     * Returns the dog's name, so anything that shows a report through its string form shows that
     * name, which is "" until set.
     */
    @Override
    public String toString() {
        return this.dog_name;
    }

}
