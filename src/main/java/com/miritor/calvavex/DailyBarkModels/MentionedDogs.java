package com.miritor.calvavex.DailyBarkModels;

import java.util.List;

/**
 * A comment's mentioned dogs, {"data":[{"id","type":"dogs"}, ...]}.
 */
public class MentionedDogs {
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
