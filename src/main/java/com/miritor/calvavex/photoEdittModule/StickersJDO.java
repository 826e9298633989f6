package com.miritor.calvavex.photoEdittModule;

import java.util.List;

/**
 * One page of GET /en/api/v2/daily_bark_stickers: {"data":[...]}. An empty or absent list ends the
 * paging.
 */
public class StickersJDO {
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
