/*
 * Gson fills this model by reflection from a conversation resource, with the string id at the top
 * and the other fields in the nested Attributes. Nothing here writes a field after parsing, so
 * every getter returns exactly what was read. A key missing from the JSON leaves its field at the
 * Java default: null, false or 0.
 */
package com.miritor.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One conversation of a dog, as a JSON:API resource: {"id":"7","type":"conversations","attributes":
 * {"last_message","updated_at","read","participant_id","participant_name","participant_thumbnail"}}.
 * A participant_id of 0 (or absent) stands for a deleted participant.
 */
public class Conversation {

    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Stays null when the resource has no "attributes" object, so callers of getAttributes() must
     * check for null before reading any field.
     */
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;

    public String getId() {
        return id;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public static class Attributes {
        @SerializedName("last_message")
        @Expose
        private String lastMessage;
        /**
         * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC, as BaseDateAdapter parses it.
         */
        @SerializedName("updated_at")
        @Expose
        private String updatedAt;
        /**
         * A primitive boolean, so a missing "read" key reads as false.
         */
        @SerializedName("read")
        @Expose
        private boolean read;
        /**
         * A primitive long, so an absent or null participant_id reads as 0, which is the
         * deleted-participant case.
         */
        @SerializedName("participant_id")
        @Expose
        private long participantId;
        @SerializedName("participant_name")
        @Expose
        private String participantName;
        @SerializedName("participant_thumbnail")
        @Expose
        private String participantThumbnailUrl;

        public String getLastMessage() {
            return lastMessage;
        }

        /**
         * Returned as the raw string; turning it into a date is left to the caller.
         */
        public String getUpdatedAt() {
            return updatedAt;
        }

        public boolean isRead() {
            return read;
        }

        public long getParticipantId() {
            return participantId;
        }

        public String getParticipantName() {
            return participantName;
        }

        public String getParticipantThumbnailUrl() {
            return participantThumbnailUrl;
        }
    }
}
