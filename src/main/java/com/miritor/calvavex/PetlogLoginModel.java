/*
 * A mutable bean with one getter and setter for each field. It holds descriptive strings, a
 * plusIcon flag and two nested objects, Animal_details and Contacts. There are no checks or
 * conversions, so whatever a setter receives is returned as it is.
 */
package com.miritor.calvavex;

public class PetlogLoginModel {

    /**
     * The string fields start as empty strings, so their getters never return null unless a setter
     * is given null.
     */
    private String product = "";
    private String text = "";
    /**
     * animal_details and contacts start as null, so callers must null-check them before reading
     * into them.
     */
    private Animal_details animal_details;
    private String tag_notes_present = "";
    private String status = "";
    private String ok_deceased = "";
    private String premium = "";
    private String additional_status = "";
    private Contacts contacts;

    private String temp_tel_no = "";
    /**
     * plusIcon starts false and changes only through setPlusIcon.
     */
    private boolean plusIcon = false;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Animal_details getAnimal_details() {
        return animal_details;
    }

    public void setAnimal_details(Animal_details animal_details) {
        this.animal_details = animal_details;
    }

    public String getTag_notes_present() {
        return tag_notes_present;
    }

    public void setTag_notes_present(String tag_notes_present) {
        this.tag_notes_present = tag_notes_present;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOk_deceased() {
        return ok_deceased;
    }

    public void setOk_deceased(String ok_deceased) {
        this.ok_deceased = ok_deceased;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getAdditional_status() {
        return additional_status;
    }

    public void setAdditional_status(String additional_status) {
        this.additional_status = additional_status;
    }

    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }

    public String getTemp_tel_no() {
        return temp_tel_no;
    }

    public void setTemp_tel_no(String temp_tel_no) {
        this.temp_tel_no = temp_tel_no;
    }

    public boolean isPlusIcon() {
        return plusIcon;
    }

    public void setPlusIcon(boolean plusIcon) {
        this.plusIcon = plusIcon;
    }
}
