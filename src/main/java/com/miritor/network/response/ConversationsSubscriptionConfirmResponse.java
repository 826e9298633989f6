/*
 * Models the server's reply confirming a channel subscription. The type field marks it as a
 * confirmation, and identifier holds the channel as a JSON string that is parsed only on demand.
 */
package com.miritor.network.response;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConversationsSubscriptionConfirmResponse {

    @SerializedName("identifier")
    @Expose
    private String identifier;
    @SerializedName("type")
    @Expose
    private String type;


    /**
     * A null identifier yields null without an exception. Invalid JSON prints a stack trace and
     * also yields null.
     */
    public Identifier getFilledIdentifier() {
        Gson gson = new Gson();

        Identifier identifier = null;
        try {
            identifier = gson.fromJson(getIdentifier(), Identifier.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Both fields must be present and type must equal confirm_subscription exactly. Example: a
     * frame carrying that type but no identifier returns false. The identifier is not parsed here,
     * so a frame can pass this check while getFilledIdentifier still returns null.
     */
    public boolean isSubscriptionConfirmed() {
        if (getIdentifier() == null || getType() == null) return false;

        return getType().equals("confirm_subscription");
    }

    public class Identifier {
        @SerializedName("channel")
        @Expose
        private String channelName;
        @SerializedName("dog_id")
        @Expose
        private long dogId;

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public long getDogId() {
            return dogId;
        }

        public void setDogId(long dogId) {
            this.dogId = dogId;
        }
    }
}
