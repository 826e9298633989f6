/*
 * Holds four notification counts that are set once by a constructor, from ints or from decimal
 * strings, and are readable only through getters because the setters are private.
 */
package com.miritor.dto;

import androidx.annotation.NonNull;

public class NotificationDto {
    /**
     * These zero defaults are always overwritten, since both constructors set every field.
     */
    private int barks = 0;
    private int dailyBarks = 0;
    private int messages = 0;
    private int friendRequests = 0;

    public NotificationDto(int barks, int dailyBarks, int messages, int friendRequests) {
        this.setBarks(barks);
        this.setDailyBarks(dailyBarks);
        this.setMessages(messages);
        this.setFriendRequests(friendRequests);
    }

    /**
     * Integer.parseInt throws NumberFormatException on text such as "" or "3a" and gives no
     * fallback count, so "3" becomes 3 but bad input aborts construction.
     */
    public NotificationDto(@NonNull String barks, @NonNull String dailyBarks, @NonNull String messages, @NonNull String friendRequests) {
        this.setBarks(Integer.parseInt(barks));
        this.setDailyBarks(Integer.parseInt(dailyBarks));
        this.setMessages(Integer.parseInt(messages));
        this.setFriendRequests(Integer.parseInt(friendRequests));
    }

    /** Getters */
    public int getBarks() {
        return barks;
    }

    public int getDailyBarks() {
        return dailyBarks;
    }

    public int getMessages() {
        return messages;
    }

    public int getFriendRequests() {
        return friendRequests;
    }

    /** Setters */
    private void setBarks(int barks) {
        this.barks = barks;
    }

    private void setDailyBarks(int dailyBarks) {
        this.dailyBarks = dailyBarks;
    }

    private void setMessages(int messages) {
        this.messages = messages;
    }

    private void setFriendRequests(int friendRequests) {
        this.friendRequests = friendRequests;
    }
}
