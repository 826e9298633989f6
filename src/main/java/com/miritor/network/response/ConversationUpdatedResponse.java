/*
 * Models a socket frame whose message and identifier fields hold nested JSON as strings, each
 * parsed only when asked. The identifier gives a channel name and dog id, and the channel name
 * tells an update to one conversation from an update to the conversation list. Each parse builds a
 * fresh Gson, and any parse failure is swallowed and yields null.
 */
package com.miritor.network.response;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConversationUpdatedResponse {

    @SerializedName("message")
    @Expose
    private String conversationResponse;
    @SerializedName("identifier")
    @Expose
    private String identifier;


    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns null when message is absent, because Gson.fromJson returns null for a null string.
     * Malformed JSON also gives null.
     */
    public ConversationResponse getFilledConversationResponse() {
        Gson gson = new Gson();
        ConversationResponse response = null;
        try {
            response = gson.fromJson(getConversationResponse(), ConversationResponse.class);
        } catch (Exception e) {
        }

        return response;
    }

    /**
     * Compares exact, case-sensitive channel names. If the identifier is missing, unparsable or
     * has no channel, this throws NullPointerException, which MessagesWebSocket.onMessage catches
     * and treats as no match.
     */
    public boolean isConversationUpdatedResponse() {
        return getFilledIdentifier().getChannelName().equals("ConversationChannel");
    }
    public boolean isConversationsUpdatedResponse() {
        return getFilledIdentifier().getChannelName().equals("ConversationsChannel");
    }

    /**
     * Example: the string {"channel":"ConversationsChannel","dog_id":7} gives channel
     * ConversationsChannel and dog id 7. A missing dog_id leaves the id at 0.
     */
    public Identifier getFilledIdentifier() {
        Gson gson = new Gson();
        Identifier identifier = null;
        try {
            identifier = gson.fromJson(getIdentifier(), Identifier.class);
        } catch (Exception e) {
        }

        return identifier;
    }

    public String getConversationResponse() {
        return conversationResponse;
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
