/*
 * Holds a dog's DogLinks object behind one getter and setter.
 */
package com.miritor.calvavex.DailyBarkModels;

public class Dog {
    private DogLinks links;

    public DogLinks getLinks() {
        return links;
    }

    public void setLinks(DogLinks links) {
        this.links = links;
    }
}
