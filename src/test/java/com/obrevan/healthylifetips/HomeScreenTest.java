/*
 * Robolectric tests that drive the splash and the home screen, checking which intents are started
 * and which dialogs appear. startHome builds MainActivity and drains the main looper. next() takes
 * the next started intent, so assertNull(next()) means nothing has started yet. Several actions
 * wait behind a posted task, which the test names attribute to an ad. Such an action runs only
 * after idle or runOneTask, and later uses of it run at once. hasHomeScreen is static, so
 * restoreFlags sets it back to true after each test.
 */
package com.obrevan.healthylifetips;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrevan.healthylifetips.Acatiny.MainActivity;
import com.obrevan.healthylifetips.Acatiny.MoreAppsActivity;
import com.obrevan.healthylifetips.Acatiny.NavDrawerActivity;
import com.obrevan.healthylifetips.Acatiny.SplashActivity;
import com.obrevan.healthylifetips.Acatiny.TipListActivity;
import com.obrevan.healthylifetips.Acatiny.WebViewActivity;
import com.obrevan.healthylifetips.data.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 2000dp-tall screen lays out all seven category rows and the footer, so row() can reach every
 * view holder.
 */
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Equals AppConfig.playStoreUrl once init has run for this package.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.obrevan.healthylifetips";
    private static final String FACEBOOK_URL = "https://www.facebook.com/obrevan";
    /**
     * Category titles in adapter order. Position i must open catid i + 1 with TITLES[i] as
     * catname.
     */
    private static final String[] TITLES = {"खान-पान", "अच्छी नींद", "व्यायाम और योग", "त्वचा और बाल",
            "पाचन तंत्र", "मन की सेहत", "घरेलू नुस्खे"};

    private MainActivity activity;

    @After
    public void restoreFlags() {
        // Reset because the splash test sets this static flag to false, which could otherwise leak
        // into later tests.
        AppConfig.hasHomeScreen = true;
    }

    @Test
    public void splashOpensHomeScreenAfterTimerThenFinishes() throws Exception {
        // The splash opens MainActivity while hasHomeScreen is true, and NavDrawerActivity while
        // it is false.
        assertEquals(MainActivity.class.getName(), startFromSplash());
        AppConfig.hasHomeScreen = false;
        assertEquals(NavDrawerActivity.class.getName(), startFromSplash());
    }

    @Test
    public void homeListsCategoriesThenFooterAndOpensTappedCategoryWithAdFromSixthOpening() {
        startHome();
        RecyclerView list = activity.findViewById(R.id.list);
        // The extra adapter item is the share/rate footer at position 7.
        assertEquals(TITLES.length + 1, list.getAdapter().getItemCount());
        for (int i = 0; i < TITLES.length; i++) {
            assertEquals(TITLES[i], text(row(i), R.id.txtCaption));
        }
        assertEquals(activity.getString(R.string.menu_share_caption), text(row(7), R.id.txtShareCaption));
        assertEquals(activity.getString(R.string.menu_rate_caption), text(row(7), R.id.txtRateCaption));
        // The first five openings start the category at once. The sixth tap starts nothing until
        // the looper idles, and then the category opens.
        for (int i = 0; i < 5; i++) {
            tapCard(i);
            assertCategoryOpened(i, next());
        }
        tapCard(5);
        assertNull(next());
        idle();
        assertCategoryOpened(5, next());
    }

    @Test
    public void categoryOpensAtOnceWhenNoAdIsLoadedAndAdWaitsForLaterOpening() {
        startHome();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        // The help action uses up the pending deferral, and next() drops whatever it may have
        // queued. The next six openings then run at once, and after an idle the seventh waits
        // again until the looper runs.
        shadowOf(Looper.getMainLooper()).runOneTask();
        next();
        for (int i = 0; i < 6; i++) {
            tapCard(i);
            assertCategoryOpened(i, next());
        }
        idle();
        tapCard(6);
        assertNull(next());
        idle();
        assertCategoryOpened(6, next());
    }

    @Test
    public void drawerSharesOpensStoreAndOtherApps() {
        startHome();
        drawer(R.id.nav_share);
        // Share goes through a chooser, and chosen() unwraps the ACTION_SEND intent inside it.
        Intent send = chosen(next());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_url)));
        drawer(R.id.nav_update_app);
        // Both the update and rate items open the store URL with ACTION_VIEW.
        assertView(STORE_URL, next());
        drawer(R.id.nav_rate);
        assertView(STORE_URL, next());
        drawer(R.id.nav_other_app);
        assertOpened(MoreAppsActivity.class, next());
    }

    @Test
    public void drawerFacebookOpensPageOrWebViewWhenNothingCanOpenIt() {
        startHome();
        // checkActivities(true) makes starting an intent that nothing can resolve fail. With no
        // browser registered, the Facebook item falls back to WebViewActivity. Once a resolver for
        // the page URL is added, the item opens the URL directly.
        shadowOf(activity.getApplication()).checkActivities(true);
        drawer(R.id.nav_facebook);
        assertOpened(WebViewActivity.class, next());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL)), browser);
        drawer(R.id.nav_facebook);
        assertView(FACEBOOK_URL, next());
    }

    @Test
    public void drawerFeedbackAndDisclaimerWaitForAdToCloseOrRunAtOnceWithoutAd() {
        startHome();
        drawer(R.id.nav_feedback);
        // On first use, feedback waits and sends the mail only after the looper idles.
        assertNull(next());
        idle();
        assertFeedbackMail(next());
        Dialog startDisclaimer = ShadowDialog.getLatestDialog();
        drawer(R.id.nav_disclaimer);
        // The disclaimer item also waits: the latest dialog stays the start-up disclaimer until
        // idle, and after that a new disclaimer dialog is showing.
        assertSame(startDisclaimer, ShadowDialog.getLatestDialog());
        idle();
        assertNotSame(startDisclaimer, assertMessage(R.string.disclaimer_text));
        shadowOf(activity).clickMenuItem(R.id.action_help);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertMessage(R.string.help_text);
        // After help has run, feedback starts the mail at once.
        drawer(R.id.nav_feedback);
        assertFeedbackMail(next());
    }

    @Test
    public void helpShowsHelpAfterAdOrAtOnceWithoutAd() {
        startHome();
        Dialog startDisclaimer = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        // The first help click shows nothing until one posted task runs. The second click shows a
        // new help dialog at once, and neither click starts an activity.
        assertSame(startDisclaimer, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).runOneTask();
        Dialog help = assertMessage(R.string.help_text);
        assertNull(next());
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertNotSame(help, assertMessage(R.string.help_text));
        assertNull(next());
    }

    @Test
    public void backAtTaskRootAsksToRateStayOrExit() {
        startHome();
        assertTrue(activity.isTaskRoot());
        // At task root, the exit dialog's neutral button opens the store, its negative button only
        // dismisses it, and its positive button finishes the activity.
        click(back(), DialogInterface.BUTTON_NEUTRAL);
        assertView(STORE_URL, next());
        AlertDialog dialog = back();
        assertEquals("नहीं", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog = back();
        assertEquals("हाँ", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backBelowOtherScreensFinishesWithoutAsking() {
        startHome();
        Dialog startDisclaimer = ShadowDialog.getLatestDialog();
        shadowOf(activity).setIsTaskRoot(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Below other screens, back finishes without the exit dialog, so the latest dialog is
        // still the start-up disclaimer.
        assertSame(startDisclaimer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disclaimerShowsOnFirstStartOnly() {
        startHome();
        Dialog disclaimer = assertMessage(R.string.disclaimer_text);
        startHome();
        // The second start shows no new disclaimer, because the latest dialog is still the one
        // from the first start.
        assertSame(disclaimer, ShadowDialog.getLatestDialog());
    }

    private String startFromSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Nothing starts at first. The loop then polls up to 100 times at 100 ms intervals, about
        // ten seconds, for the splash to finish.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private void startHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the looper so start-up work such as the disclaimer has run before any assertion.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Throws NullPointerException for a position that has no laid-out view holder, which is
        // why the screen is tall.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void tapCard(int position) {
        row(position).findViewById(R.id.card_view).performClick();
    }

    private void drawer(int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Runs the drawer item's action as if the user had picked it.
        navigation.getMenu().performIdentifierAction(itemId, 0);
    }

    private AlertDialog back() {
        activity.onBackPressed();
        // Each back press at task root must show the exit dialog with exit_caption as its message.
        assertMessage(R.string.exit_caption);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Drains the looper so anything the button posted has run before the next check.
        idle();
    }

    private static Dialog assertMessage(int messageId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // Reads the expected string through the dialog's own context and compares it with the
        // message view's text.
        assertEquals(dialog.getContext().getString(messageId), message.getText().toString());
        return dialog;
    }

    private static void assertCategoryOpened(int position, Intent intent) {
        assertOpened(TipListActivity.class, intent);
        // Defaults to 0, so a missing extra fails for every position because catid starts at 1.
        assertEquals(position + 1, intent.getIntExtra("catid", 0));
        assertEquals(TITLES[position], intent.getStringExtra("catname"));
    }

    private static void assertOpened(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertFeedbackMail(Intent chooser) {
        Intent mail = chosen(chooser);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail must be addressed to AppConfig.feedbackEmail and to no one else.
        assertArrayEquals(new String[]{AppConfig.feedbackEmail}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
