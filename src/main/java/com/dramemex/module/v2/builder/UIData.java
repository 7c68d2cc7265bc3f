/*
 * Holds the title, message and URL as package-private fields that DownloadBuilder reads directly.
 * The chained setters return this, and unset fields stay null.
 */
package com.dramemex.module.v2.builder;

/**
 * What the update dialog shows, and the APK's URL.
 */
public class UIData {
    String title;
    String content;
    String downloadUrl;

    public static UIData create() {
        return new UIData();
    }

    public UIData setTitle(String title) {
        this.title = title;
        return this;
    }

    public UIData setContent(String content) {
        this.content = content;
        return this;
    }

    public UIData setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }
}
