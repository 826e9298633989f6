/*
 * Wraps the top-level "data" array of a conversations page; getConversations returns null when
 * that key is absent.
 */
package com.miritor.network.response;

import com.miritor.network.model.Conversation;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConversationsResponse {

    @SerializedName("data")
    @Expose
    private List<Conversation> conversations;


    public List<Conversation> getConversations() {
        return conversations;
    }
}
