/*
 * Describes a sticker file and sorts stickers by group position and then by position within the
 * group. It records at construction time whether the file at its path exists. It is Comparable, so
 * collections of stickers can be sorted directly.
 */
package com.miritor.dto;

import android.util.Log;

import java.io.File;

public class StickerDto implements Comparable<StickerDto> {
    private static final String TAG = "StickerDto";
    private String id;
    private String path;
    private String updatedAt;
    private String original;
    /**
     * The existence check runs only in the constructor, so calling setPath later leaves this value
     * unchanged.
     */
    private boolean exists = false;
    private int order = 0;
    private int groupOrder = 0;

    public StickerDto(String id, String path, String updatedAt, String original, int order, int groupOrder) {
        this.setId(id);
        this.setPath(path);
        this.setUpdatedAt(updatedAt);
        this.setOriginal(original);
        this.setOrder(order);
        this.setGroupOrder(groupOrder);

        // new File(null) throws NullPointerException, which is caught here, so a null path yields
        // exists false.
        try {
            this.setExists(new File(path).exists());
        } catch (Exception e) {
            e.printStackTrace();
            this.setExists(false);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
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

    @Override
    public int compareTo(StickerDto another) {
        try {
            if (this.getGroupOrder() > another.getGroupOrder()) {
                return 1;
            } else if (this.getGroupOrder() == another.getGroupOrder()) {
                return this.getOrder() - another.getOrder();
            } else {
                return -1;
            }
        } catch (Exception e) {
            Log.e(TAG, "Parse error: " + e.getMessage());
        }

        return 0;
    }
}
