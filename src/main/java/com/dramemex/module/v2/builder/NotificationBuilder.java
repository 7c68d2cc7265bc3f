/*
 * Collects the fields that DownloadBuilder's createNotification reads directly, through chained
 * setters that each return this.
 */
package com.dramemex.module.v2.builder;

/**
 * The app's own look for the download notification.
 */
public class NotificationBuilder {
    /**
     * These fields are package-private and read as they stand. Unset ones stay false, 0 or null,
     * and are used that way once this builder is passed to DownloadBuilder.
     */
    boolean ringtone;
    int icon;
    String ticker;
    String contentTitle;
    String contentText;

    public static NotificationBuilder create() {
        return new NotificationBuilder();
    }

    public NotificationBuilder setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
        return this;
    }

    public NotificationBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public NotificationBuilder setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    public NotificationBuilder setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
        return this;
    }

    public NotificationBuilder setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }
}
