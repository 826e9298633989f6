/*
 * Mutable bean kept in the stickers preference. Every field has a setter, and every field except
 * id also has a getter, so the id is only written through this class.
 */
package com.miritor.preference;

/**
 * A sticker as kept in the "stickers" preference (a Gson map from sticker id to Sticker).
 * localPath stays null until the sticker's PNG has been saved.
 */
public class Sticker {
    /**
     * Has no getter, so the value leaves this class only when the whole object is serialized.
     */
    private String id;
    private String localPath;
    private String original;
    /**
     * Kept as the string it was given; nothing here parses it.
     */
    private String updateAt;
    private String group;
    private String name;
    /**
     * order and groupOrder are plain ints, so an entry stored without them reads back as 0.
     */
    private int order;
    private int groupOrder;

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getGroupOrder() {
        return groupOrder;
    }

    public void setGroupOrder(int groupOrder) {
        this.groupOrder = groupOrder;
    }
}
