package com.miritor.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ActionCable greeting frame {"type":"welcome"}, sent once after the socket opens.
 */
public class WelcomeResponse {

    @SerializedName("type")
    @Expose
    private String type;

    public boolean isWelcomeResponse() {
        return "welcome".equals(type);
    }
}
