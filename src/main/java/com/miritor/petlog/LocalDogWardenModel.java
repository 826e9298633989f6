/*
 * Mutable holder for one warden. It has a setter for every field but no getter for id, so the id
 * can be stored here but not read back through this class.
 */
package com.miritor.petlog;

/**
 * One local dog warden: {id, name, phone, county}. Fields start as "".
 */
public class LocalDogWardenModel {
    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String name = "";
    private String phone = "";
    private String county = "";

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Stores whatever it is given, including null, in place of the "" default.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }
}
