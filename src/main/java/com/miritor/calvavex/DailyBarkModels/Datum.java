package com.miritor.calvavex.DailyBarkModels;

/**
 * One JSON:API resource object: {"id", "type", "attributes", "relationships"}. The same class holds
 * posts, comments, likes, notifications and the "included" photos and dogs, told apart by type.
 * Inside a relationship only id and type are present.
 */
public class Datum {
    private String id;
    private String type;
    private Attributes attributes;
    private Relationships relationships;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public Relationships getRelationships() {
        return relationships;
    }
}
