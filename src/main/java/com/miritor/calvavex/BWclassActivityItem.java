package com.miritor.calvavex;

import java.util.ArrayList;

/**
 * Detail of one place or service provider. services and areaCovered are read as fields
 * (BWservicePanelWS), the nested review and adopt-me rows by the list adapters. Text fields
 * start as "".
 */
public class BWclassActivityItem {
    private String title = "";
    public ItemServices services = new ItemServices();
    public ItemAreaCovered areaCovered = new ItemAreaCovered();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The optional services, one text block each.
     */
    public static class ItemServices {
        public ArrayList<String> arrblock = new ArrayList<String>();
    }

    /**
     * Centre (lat, lon) and radius of the covered area, as text; an empty radius means none.
     */
    public static class ItemAreaCovered {
        private String lat = "";
        private String lon = "";
        private String radius = "";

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

        public String getRadius() {
            return radius;
        }

        public void setRadius(String radius) {
            this.radius = radius;
        }
    }

    /**
     * A review written by a dog: itemId is the reviewing dog's id, rates a whole number 0-5 as text.
     */
    public static class ItemReviews {
        private String itemId = "";
        private String name = "";
        private String urlPhoto = "";
        private String text = "";
        private String rates = "0";

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrlPhoto() {
            return urlPhoto;
        }

        public void setUrlPhoto(String urlPhoto) {
            this.urlPhoto = urlPhoto;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getRates() {
            return rates;
        }

        public void setRates(String rates) {
            this.rates = rates;
        }
    }

    /**
     * A dog offered for adoption; gender is "male" or "female".
     */
    public static class ItemAdoptMe {
        private String name = "";
        private String gender = "";
        private String urlThumb = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getUrlThumb() {
            return urlThumb;
        }

        public void setUrlThumb(String urlThumb) {
            this.urlThumb = urlThumb;
        }
    }
}
