package com.miritor.calvavex.DailyBarkModels;

/**
 * The post's photo relationship, {"data":{"id","type":"photos"}}; data is null for a text post.
 */
public class Photo {
    private Datum data;

    public Datum getData() {
        return data;
    }
}
