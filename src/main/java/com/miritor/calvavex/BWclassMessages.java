/*
 * Holds one inbox message as six text fields with plain accessors; nothing links it to other
 * records except the messid and dogid strings it carries.
 */
package com.miritor.calvavex;

/**
 * One message row of the pack inbox (bwMyPack_messages.php "messages" entries). Fields start as "".
 */
public class BWclassMessages {
    private String messid = "";
    /**
     * Id of the dog tied to the message, kept as text.
     */
    private String dogid = "";
    private String name = "";
    /**
     * Image address for the row; this class does not fetch it.
     */
    private String image = "";
    private String text = "";
    /**
     * Status is free text; no set of allowed values is enforced here.
     */
    private String status = "";

    public String getMessid() {
        return messid;
    }

    public void setMessid(String messid) {
        this.messid = messid;
    }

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
