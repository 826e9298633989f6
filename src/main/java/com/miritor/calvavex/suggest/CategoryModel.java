package com.miritor.calvavex.suggest;

/**
 * One activity type: its id and display name.
 */
public class CategoryModel {
    private final String id;
    private final String name;

    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
