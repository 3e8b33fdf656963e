package com.obrevan.healthylifetips.models;

// One of the other apps: its caption and its package name
public class AppItem {
    private String caption;
    private String link;

    // Needed by DataSnapshot.getValue(AppItem.class)
    public AppItem() {
    }

    public AppItem(String caption, String link) {
        this.caption = caption;
        this.link = link;
    }

    public String getCaption() {
        return caption;
    }

    public String getLink() {
        return link;
    }
}
