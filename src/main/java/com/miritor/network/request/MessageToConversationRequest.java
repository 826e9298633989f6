/*
 * Builds the JSON body for sending a message. Once setMessageToConversation has run, Gson writes
 * {"data":{"type":"messages","attributes":{"conversation_id":…,"body":…}}}. Before that the data
 * field is null, and a default Gson leaves it out. @Expose changes nothing unless the Gson is
 * built to exclude fields that lack it.
 */
package com.miritor.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageToConversationRequest {

    @SerializedName("data")
    @Expose
    private MessageToConversation messageToConversation;

    /**
     * Replaces any earlier payload, so calling this twice keeps only the second conversation id
     * and text.
     */
    public void setMessageToConversation(long conversationId, String messageText) {
        messageToConversation = new MessageToConversation(conversationId, messageText);
    }

    public class MessageToConversation {

        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("attributes")
        @Expose
        private Attributes attributes;

        public MessageToConversation(long conversationId, String messageText) {
            // Every message sent through this class carries the type "messages".
            setType("messages");

            Attributes attributes = new Attributes();
            attributes.setConversationId(conversationId);
            attributes.setBody(messageText);

            setAttributes(attributes);
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setAttributes(Attributes attributes) {
            this.attributes = attributes;
        }

        public class Attributes {

            @SerializedName("conversation_id")
            @Expose
            private long conversationId;
            @SerializedName("body")
            @Expose
            private String body;

            public void setConversationId(long conversationId) {
                this.conversationId = conversationId;
            }

            public void setBody(String body) {
                this.body = body;
            }
        }
    }
}
