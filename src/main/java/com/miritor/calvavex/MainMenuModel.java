/*
 * Plain holder of one tile's display values, filled through setters and read by whoever binds the
 * tile; no value is checked.
 */
package com.miritor.calvavex;

/**
 * One main menu tile: its title text and the resource ids of its subtitle, icon and colours.
 */
public class MainMenuModel {

    /**
     * Only the title is text, defaulting to an empty string; every other field is an int that
     * stays 0 until set.
     */
    private String title = "";
    /**
     * 0 is never a valid Android resource id, so a tile whose subtitle, image or colours are never
     * set has nothing to resolve for them.
     */
    private int subtitle;
    private int image;
    private int backgroundColor;
    private int titleColor;
    private int subtitleColor;
    private int imageBackgroundColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(int subtitle) {
        this.subtitle = subtitle;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public void setSubtitleColor(int subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    public int getImageBackgroundColor() {
        return imageBackgroundColor;
    }

    public void setImageBackgroundColor(int imageBackgroundColor) {
        this.imageBackgroundColor = imageBackgroundColor;
    }
}
