/*
 * Plain data holder for an owner contact: 21 string fields, each with a getter that returns it and
 * a setter that stores the given value unchanged. Nothing here checks, trims or formats a value,
 * and no field depends on another, so any mix of set and unset fields is allowed.
 */
package com.miritor.calvavex;

/**
 * Owner contact of a Petlog record ("contacts"."contact"). Fields start as "", so none is sent as null.
 */
public class Contact {
    /**
     * Each setter stores whatever it is given, null included, so a null passed in replaces the
     * empty-string default and that field can then be null.
     */
    private String type = "";
    private String addr_source = "";
    /**
     * title_id holds an id as text, not a number, so "01" and "1" stay distinct values.
     */
    private String title_id = "";
    private String gender = "";
    private String initials = "";
    private String forename = "";
    private String surname = "";
    /**
     * Four free-form address lines; nothing requires them to be filled in order, so addr3 may hold
     * text while addr2 is empty.
     */
    private String addr1 = "";
    private String addr2 = "";
    private String addr3 = "";
    private String addr4 = "";
    /**
     * County, post code and country are separate strings with no format check; a post code keeps
     * whatever spacing and case the caller gives.
     */
    private String county = "";
    private String post_code = "";
    private String country = "";
    /**
     * Phone numbers are kept as strings, so leading zeros, a leading plus and spaces survive
     * unchanged; no field is parsed or validated as a number.
     */
    private String tel_day = "";
    private String tel_evening = "";
    private String tel_emergency = "";
    private String tel_mobile = "";
    private String tel_fax = "";
    /**
     * The email address is stored as given, with no syntax check.
     */
    private String email_address = "";
    /**
     * temp_tel_no is one more independent phone string alongside the five tel_ fields above;
     * setting it changes none of them.
     */
    private String temp_tel_no = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddr_source() {
        return addr_source;
    }

    public void setAddr_source(String addr_source) {
        this.addr_source = addr_source;
    }

    public String getTitle_id() {
        return title_id;
    }

    public void setTitle_id(String title_id) {
        this.title_id = title_id;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getForename() {
        return forename;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getAddr1() {
        return addr1;
    }

    public void setAddr1(String addr1) {
        this.addr1 = addr1;
    }

    public String getAddr2() {
        return addr2;
    }

    public void setAddr2(String addr2) {
        this.addr2 = addr2;
    }

    public String getAddr3() {
        return addr3;
    }

    public void setAddr3(String addr3) {
        this.addr3 = addr3;
    }

    public String getAddr4() {
        return addr4;
    }

    public void setAddr4(String addr4) {
        this.addr4 = addr4;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getPost_code() {
        return post_code;
    }

    public void setPost_code(String post_code) {
        this.post_code = post_code;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTel_day() {
        return tel_day;
    }

    public void setTel_day(String tel_day) {
        this.tel_day = tel_day;
    }

    public String getTel_evening() {
        return tel_evening;
    }

    public void setTel_evening(String tel_evening) {
        this.tel_evening = tel_evening;
    }

    public String getTel_emergency() {
        return tel_emergency;
    }

    public void setTel_emergency(String tel_emergency) {
        this.tel_emergency = tel_emergency;
    }

    public String getTel_mobile() {
        return tel_mobile;
    }

    public void setTel_mobile(String tel_mobile) {
        this.tel_mobile = tel_mobile;
    }

    public String getTel_fax() {
        return tel_fax;
    }

    public void setTel_fax(String tel_fax) {
        this.tel_fax = tel_fax;
    }

    public String getEmail_address() {
        return email_address;
    }

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }

    public String getTemp_tel_no() {
        return temp_tel_no;
    }

    public void setTemp_tel_no(String temp_tel_no) {
        this.temp_tel_no = temp_tel_no;
    }
}
