/*
 * Wraps the "data" array of a messages page; getMessages returns null when that key is missing.
 */
package com.miritor.network.response;

import com.miritor.network.model.Message;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessagesResponse {

    @SerializedName("data")
    @Expose
    private List<Message> messages;


    public List<Message> getMessages() {
        return messages;
    }
}
