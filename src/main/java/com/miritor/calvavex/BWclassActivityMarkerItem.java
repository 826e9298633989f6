/*
 * Stores fourteen text fields of one listed item, each behind a plain getter and setter pair.
 * Nothing is parsed or checked, so values such as lat, lon, distance and rates stay in whatever
 * text form the caller set, and any conversion to numbers happens in the code that reads them.
 */
package com.miritor.calvavex;

/**
 * A place, walker, trainer or artist shown as a map marker or grid cell. Every value is text;
 * flags such as premium, exempt, iswalker and issitter hold "true" or "false". Fields start as ""
 * so the equals checks of the adapters never meet null.
 */
public class BWclassActivityMarkerItem {
    /**
     * Identifier of the item, held as text like every other field.
     */
    private String itemId = "";
    /**
     * Kind of activity as free text; this class puts no limit on its values.
     */
    private String activitytype = "";
    private String title = "";
    private String phone = "";
    /**
     * Distance is stored exactly as given, so any unit or rounding comes from the caller that sets
     * it.
     */
    private String distance = "";
    private String address = "";
    /**
     * Latitude and longitude are strings; anything that places the marker must turn them into
     * numbers itself.
     */
    private String lat = "";
    private String lon = "";
    private String premium = "";
    private String rates = "";
    /**
     * Address of a small photo; this class never loads it.
     */
    private String urlphotosmall = "";
    private String exempt = "";
    private String iswalker = "";
    private String issitter = "";

    public String getItemId() {
        return itemId;
    }

    /**
     * Each setter stores its argument unchanged, so passing null replaces the "" default that the
     * class comment relies on.
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getActivitytype() {
        return activitytype;
    }

    public void setActivitytype(String activitytype) {
        this.activitytype = activitytype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getRates() {
        return rates;
    }

    public void setRates(String rates) {
        this.rates = rates;
    }

    public String getUrlphotosmall() {
        return urlphotosmall;
    }

    public void setUrlphotosmall(String urlphotosmall) {
        this.urlphotosmall = urlphotosmall;
    }

    public String getExempt() {
        return exempt;
    }

    public void setExempt(String exempt) {
        this.exempt = exempt;
    }

    public String getIswalker() {
        return iswalker;
    }

    public void setIswalker(String iswalker) {
        this.iswalker = iswalker;
    }

    public String getIssitter() {
        return issitter;
    }

    public void setIssitter(String issitter) {
        this.issitter = issitter;
    }
}
