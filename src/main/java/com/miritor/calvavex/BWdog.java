package com.miritor.calvavex;

/**
 * A dog as lists and grids show it: id, name, photo URL ("plus" marks the add tile), distance,
 * and for barks and pack requests the item id and time. selected is 1 when picked, 0 otherwise.
 */
public class BWdog {

    private String dogid = "";
    private String name = "";
    private String image = "";
    private String distance = "";
    private String id = "";
    private String time = "";
    private int selected = 0;
    private boolean disabled = false;

    public String getDogid() {
        return dogid;
    }

    public void setDogid(String dogid) {
        this.dogid = dogid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
