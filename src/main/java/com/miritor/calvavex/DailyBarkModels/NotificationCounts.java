/*
 * Holds four int counters named barks, daily_bark, friend_requests and messages, each read and
 * written through its own getter and setter.
 */
package com.miritor.calvavex.DailyBarkModels;

public class NotificationCounts {

    private int barks;
    private int daily_bark;
    private int friend_requests;
    private int messages;

    /**
     * Sets all four counters in declaration order; the arguments are positional ints, so swapping
     * two still compiles.
     */
    public NotificationCounts(int barks, int daily_bark, int friend_requests, int messages) {
        this.barks = barks;
        this.daily_bark = daily_bark;
        this.friend_requests = friend_requests;
        this.messages = messages;
    }

    /**
     * Leaves every counter at 0, the int default; Gson can use this no-arg constructor when it
     * builds an instance from JSON.
     */
    public NotificationCounts() {
    }

    public int getBarks() {
        return barks;
    }

    public void setBarks(int barks) {
        this.barks = barks;
    }

    public int getDaily_bark() {
        return daily_bark;
    }

    public void setDaily_bark(int daily_bark) {
        this.daily_bark = daily_bark;
    }

    public int getFriend_requests() {
        return friend_requests;
    }

    public void setFriend_requests(int friend_requests) {
        this.friend_requests = friend_requests;
    }

    public int getMessages() {
        return messages;
    }

    public void setMessages(int messages) {
        this.messages = messages;
    }
}
