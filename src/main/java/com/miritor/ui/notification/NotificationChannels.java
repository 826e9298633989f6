/*
 * Fixed set of notification channels: each id becomes the system channel id when the channels are
 * created, and each name is the label shown for that channel in system settings.
 */
package com.miritor.ui.notification;

public enum NotificationChannels {

    /**
     * NotificationsManager matches this id to choose the bark sound.
     */
    BARK("channel-barks", "BARKS"),
    DAILY_BARKS("channel-daily-barks", "DAILY_BARKS"),
    MESSAGE("channel-messages", "MESSAGES"),
    FRIEND_REQUEST("channel-friend-requests", "FRIEND_REQUESTS"),
    DEFAULT("channel-default", "DEFAULT");

    private final String id;
    private final String name;

    NotificationChannels(String id, String name) {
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
