/*
 * Runs once per process, before any activity. It loads three asset fonts into AppConfig's shared
 * typeface fields, turns on disk persistence for Firebase Realtime Database, starts the Mobile Ads
 * SDK with the app id, and records whether the com.whatsapp package is installed.
 * setPersistenceEnabled must come before any other use of FirebaseDatabase in the process. Any
 * exception from the package check is swallowed, leaving whatsappInstalled unchanged.
 */
package com.obrevan.healthylifetips.Acatiny;

import android.app.Application;
import android.graphics.Typeface;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;
import com.obrevan.healthylifetips.R;
import com.obrevan.healthylifetips.data.AppConfig;

public class TipsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.captionTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/tinyn.ttf");
        AppConfig.detailTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/tinyb.ttf");
        AppConfig.textTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/cfregv.ttf");


        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        MobileAds.initialize(this, getApplicationContext().getString(R.string.admobid));
        try
        {
            AppConfig.whatsappInstalled =  AppConfig.isPackageInstalled(getApplicationContext(), "com.whatsapp");
        }
        catch (Exception ex){}
    }

}
