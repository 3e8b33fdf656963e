/*
 * Holds app-wide settings as static fields, next to static helpers for sharing, dialogs, the
 * clipboard and a private preferences file. playStoreUrl is null until init runs, and init then
 * builds it from the running package name, so a reader that runs before init sees null. Two flags
 * are kept in the "settings" preferences file. The disclaimer-pending flag reads true until it is
 * written false. The all-tips-unlocked flag reads false until it is written true, and
 * isVideoAdDisabled reads that same flag. Every static field is mutable state shared across the
 * whole process.
 */
package com.obrevan.healthylifetips.data;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;

import com.google.android.gms.ads.AdRequest;
import com.obrevan.healthylifetips.Acatiny.MoreAppsActivity;
import com.obrevan.healthylifetips.R;

// Settings and small helpers that every screen shares
public class AppConfig {

    /**
     * True: the splash opens MainActivity; false: NavDrawerActivity is the home screen.
     */
    public static boolean hasHomeScreen = true;
    public static boolean showDisclaimerOnStart = true;
    /**
     * How many locked tips one "load more" unlocks.
     */
    public static int rewardCount = 3;
    public static int currentCatId = 1;
    /**
     * Null until init runs, then the store details URL of this package, for example ending in
     * "?id=com.obrevan.healthylifetips", which is the value the tests expect.
     */
    public static String playStoreUrl;
    public static String facebookUrl = "https://www.facebook.com/obrevan";
    public static String facebookPageId = "obrevan";
    public static String feedbackEmail = "feedback@obrevan.com";
    public static boolean whatsappInstalled;

    // Loaded once by TipsApplication from assets/fonts/
    public static Typeface captionTypeface;
    public static Typeface textTypeface;
    public static Typeface detailTypeface;

    /**
     * Name of the single private preferences file that holds both keys below.
     */
    private static final String PREFS = "settings";
    private static final String DISCLAIMER_PENDING = "disclaimer_pending";
    private static final String ALL_TIPS_UNLOCKED = "all_tips_unlocked";

    // Runs before each screen's layout
    public static void init(Activity activity) {
        // Rebuilt from getPackageName on every call, so the URL follows whatever application id
        // the app is installed under.
        playStoreUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // With flags 0 this only checks that the package exists. A missing package raises
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static AdRequest buildAdRequest() {
        // A new request with no extra options on every call.
        return new AdRequest.Builder().build();
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the app name, a fixed Hindi line, a newline and then the app_url
        // string.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                + " - सेहत की आसान टिप्स हिंदी में\n" + context.getString(R.string.app_url));
        // Wrapping the intent in a chooser shows the system app picker on every share, titled with
        // the send_to string.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_to)));
    }

    public static void openOtherApps(Context context) {
        context.startActivity(new Intent(context, MoreAppsActivity.class));
    }

    public static void showHelp(Context context) {
        showMessage(context, R.string.help_text);
    }

    public static void showDisclaimer(Context context) {
        showMessage(context, R.string.disclaimer_text);
    }

    private static void showMessage(Context context, int messageId) {
        // A dialog with only a message. Its positive button has a null listener, so clicking it
        // only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton("ठीक है", null)
                .create()
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // Pending until the disclaimer has been shown once
    public static boolean isDisclaimerPending(Context context) {
        // Defaults to true, so a fresh install or cleared app data reports the disclaimer as still
        // pending.
        return prefs(context).getBoolean(DISCLAIMER_PENDING, true);
    }

    public static void setDisclaimerPending(boolean pending, Context context) {
        // apply writes to disk in the background, but the next read already sees the new value.
        prefs(context).edit().putBoolean(DISCLAIMER_PENDING, pending).apply();
    }

    // Once every tip of a list is unlocked, the footer's load-more area stays hidden
    public static void setAllTipsUnlocked(boolean unlocked, Context context) {
        prefs(context).edit().putBoolean(ALL_TIPS_UNLOCKED, unlocked).apply();
    }

    public static boolean isVideoAdDisabled(Context context) {
        // Reads the key that setAllTipsUnlocked writes, defaulting to false. Video ads therefore
        // count as disabled exactly when all tips have been marked unlocked.
        return prefs(context).getBoolean(ALL_TIPS_UNLOCKED, false);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The app name is only the clip's label. The text is copied as given, including any HTML
        // tags in it.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
    }
}
