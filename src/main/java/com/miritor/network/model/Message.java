/*
 * Gson fills this model by reflection from a message resource, and the parsed id and Attributes
 * are only read afterwards. The one field set later is selected. Gson skips it because it is
 * transient, so each parsed message starts unselected and keeps its flag only as long as that
 * instance lives.
 */
package com.miritor.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One message of a conversation, as a JSON:API resource: {"id":"12","type":"messages","attributes":
 * {"body","updated_at","sender_id"}}. selected is screen state only and never (de)serialized.
 */
public class Message {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;

    private transient boolean selected;

    public String getId() {
        return id;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static class Attributes {
        @SerializedName("body")
        @Expose
        private String body;
        /**
         * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC, as BaseDateAdapter parses it.
         */
        @SerializedName("updated_at")
        @Expose
        private String updatedAt;
        /**
         * A primitive long, so a missing sender_id reads as 0.
         */
        @SerializedName("sender_id")
        @Expose
        private long senderId;

        public String getBody() {
            return body;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public long getSenderId() {
            return senderId;
        }
    }
}
