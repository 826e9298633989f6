/*
 * Carries one offer as fifteen text fields: what is offered (title, description, image, regular
 * and special price, expiry, currency) and the activity behind it (id, name, type, distance,
 * phone, address, coordinates). Accessors store and return values unchanged, so prices and dates
 * are never parsed or compared here.
 */
package com.miritor.calvavex;

/**
 * One offer of the promotions list ("offers" entries). Fields start as "".
 */
public class BWclassPromotion {
    /**
     * Id of the activity making the offer, held as text like the other ids.
     */
    private String activityId = "";
    private String imageUrl = "";
    private String title = "";
    private String text_description = "";
    /**
     * Both prices are strings, so comparing the regular and special price needs parsing first; ""
     * means no price was set.
     */
    private String regular_price = "";
    private String special_price = "";
    /**
     * Expiry is kept as given; nothing here checks whether the offer has lapsed.
     */
    private String expire_offer = "";
    private String activityName = "";
    private String activityType = "";
    /**
     * Distance is stored as the caller formatted it, with no unit attached.
     */
    private String distance = "";
    private String phone = "";
    private String address = "";
    /**
     * Coordinates are text, so any map use needs them parsed; as with every field, setting null
     * replaces the "" default.
     */
    private String lat = "";
    private String lon = "";
    private String currency = "";

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText_description() {
        return text_description;
    }

    public void setText_description(String text_description) {
        this.text_description = text_description;
    }

    public String getRegular_price() {
        return regular_price;
    }

    public void setRegular_price(String regular_price) {
        this.regular_price = regular_price;
    }

    public String getSpecial_price() {
        return special_price;
    }

    public void setSpecial_price(String special_price) {
        this.special_price = special_price;
    }

    public String getExpire_offer() {
        return expire_offer;
    }

    public void setExpire_offer(String expire_offer) {
        this.expire_offer = expire_offer;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
