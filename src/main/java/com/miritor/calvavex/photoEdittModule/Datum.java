/*
 * Gson model of one sticker entry; only id and attributes are mapped, so the type key in the JSON
 * is ignored.
 */
package com.miritor.calvavex.photoEdittModule;

import com.google.gson.annotations.SerializedName;

/**
 * One sticker resource: {"id","type":"daily_bark_stickers","attributes":{"name","updated_at",
 * "original","group","group_order","order"}}, where original is the PNG's URL.
 */
public class Datum {
    private String id;
    private Attributes attributes;

    public String getId() {
        return id;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public static class Attributes {
        private String name;
        /**
         * SerializedName maps the snake_case keys; without it updatedAt and groupOrder would stay
         * null and 0.
         */
        @SerializedName("updated_at")
        private String updatedAt;
        private String original;
        private String group;
        /**
         * groupOrder and order are ints, so a missing key reads as 0, not null.
         */
        @SerializedName("group_order")
        private int groupOrder;
        private int order;

        public String getName() {
            return name;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public String getOriginal() {
            return original;
        }

        public String getGroup() {
            return group;
        }

        public int getGroupOrder() {
            return groupOrder;
        }

        public int getOrder() {
            return order;
        }
    }
}
