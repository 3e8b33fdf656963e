package com.obrevan.healthylifetips.models;

// The share/rate footer row of a list
public class ActionItem {
    public String ShareApp;
    public String RateApp;

    public ActionItem(String shareApp, String rateApp) {
        ShareApp = shareApp;
        RateApp = rateApp;
    }
}
