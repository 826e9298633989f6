/*
 * Holds a post's DailyBarkPostLinks object behind one getter and one setter.
 */
package com.miritor.calvavex.DailyBarkModels;

public class DailyBarkPost {
    private DailyBarkPostLinks links;

    public DailyBarkPostLinks getLinks(){
        return this.links;
    }

    public void setLinks(DailyBarkPostLinks links){
        this.links = links;
    }
}
