package com.miritor.calvavex.DailyBarkModels;

import java.util.List;

/**
 * A JSON:API list document: {"data":[...], "included":[...]}. Either list is null when its key is
 * absent.
 */
public class NewsFeedModel {
    private List<Datum> data;
    private List<Datum> included;

    public List<Datum> getData() {
        return data;
    }

    public List<Datum> getIncluded() {
        return included;
    }
}
