package com.miritor.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ActionCable keep-alive frame {"type":"ping","message":<unix time>}. Only the type is checked.
 */
public class PingResponse {

    @SerializedName("type")
    @Expose
    private String type;

    public boolean isPing() {
        return "ping".equals(type);
    }
}
