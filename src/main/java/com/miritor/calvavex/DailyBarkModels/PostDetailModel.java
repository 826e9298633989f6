package com.miritor.calvavex.DailyBarkModels;

import java.util.List;

/**
 * First page of a post's comments: {"data":[...], "included":[...]}, where "included" holds the
 * mentioned dogs (id and attributes.name).
 */
public class PostDetailModel {
    private List<Datum> data;
    private List<Datum> included;

    public List<Datum> getData() {
        return data;
    }

    public List<Datum> getIncluded() {
        return included;
    }
}
