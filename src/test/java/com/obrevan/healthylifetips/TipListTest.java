/*
 * Robolectric tests that drive TipListActivity and NavDrawerActivity through their tip list, list
 * footer, drawer menu, options menu and back button, and check AppDataLoader directly. Full-screen
 * ads load, and report being closed, through tasks posted to the main looper, so gated actions
 * show no effect until idle() or runOneTask() drains that queue. Tests change static AppConfig
 * fields, and restore() puts them back after each test. The row helpers read bound RecyclerView
 * view holders, which needs every row laid out at once.
 */
package com.obrevan.healthylifetips;

import android.app.Activity;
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
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.obrevan.healthylifetips.Acatiny.MoreAppsActivity;
import com.obrevan.healthylifetips.Acatiny.NavDrawerActivity;
import com.obrevan.healthylifetips.Acatiny.TipDetailActivity;
import com.obrevan.healthylifetips.Acatiny.TipListActivity;
import com.obrevan.healthylifetips.Acatiny.WebViewActivity;
import com.obrevan.healthylifetips.data.AppConfig;
import com.obrevan.healthylifetips.data.AppDataLoader;
import com.obrevan.healthylifetips.models.Tip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen lets the RecyclerView bind every row, including the footer.
 * findViewHolderForAdapterPosition returns null for a row that is not laid out, and row() would
 * then throw.
 */
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class TipListTest {

    /**
     * AppConfig fields are static and outlive the test that set them, so they are reset here
     * before the next test builds an activity.
     */
    @After
    public void restore() {
        AppConfig.hasHomeScreen = true;
        AppConfig.currentCatId = 1;
    }

    /**
     * Category 1 holds nine tips, five of them locked, so four rows plus the footer show.
     */
    @Test
    public void tipListShowsUnlockedTipsAndOpensThem() {
        TipListActivity activity = tipList(1);
        assertEquals("खान-पान", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("1 2 3 4 footer", numbers(activity));
        assertEquals("भरपूर पानी पिएँ", text(row(activity, 0), R.id.txtCaption));
        assertEquals("नमक और चीनी कम करें", text(row(activity, 3), R.id.txtCaption));
        View footer = row(activity, 4);
        assertEquals(activity.getString(R.string.menu_share_caption), text(footer, R.id.txtShareCaption));
        assertEquals(activity.getString(R.string.menu_rate_caption), text(footer, R.id.txtRateCaption));
        assertEquals(View.VISIBLE, footer.findViewById(R.id.layVAD).getVisibility());
        // The "G" in the caption stands for the batch size: one unlock turns five locked tips into
        // two.
        assertEquals(activity.getString(R.string.avd_caption).replace("G", "3"), text(footer, R.id.txtLoadMore));

        // Opening tips must overwrite this value; the assertion below expects 1, not 5.
        AppConfig.currentCatId = 5;
        // The first eight opens start the detail screen at once.
        for (int tap = 1; tap <= 8; tap++) {
            row(activity, 1).performClick();
            assertEquals(2, detailId(activity));
        }
        assertEquals(1, AppConfig.currentCatId);
        // The ninth open starts nothing until the queued ad close runs; only then does detail 3
        // start.
        row(activity, 2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        assertEquals(3, detailId(activity));

        // Category 2 has no locked tips, so the load-more block is hidden.
        TipListActivity unlocked = tipList(2);
        assertEquals("1 2 3 footer", numbers(unlocked));
        assertEquals(View.GONE, footer(unlocked).findViewById(R.id.layVAD).getVisibility());
    }

    @Test
    public void loadMoreUnlocksThroughTheInterstitialUntilNoneIsLeft() {
        TipListActivity activity = tipList(1);
        // Unlocking waits for the ad to close, so the list is unchanged before idle().
        loadMore(activity).performClick();
        assertEquals("1 2 3 4 footer", numbers(activity));
        idle();
        // Three tips unlock (4 to 7), leaving two locked, so load-more stays visible.
        assertEquals("1 2 3 4 5 6 7 footer", numbers(activity));
        assertEquals(View.VISIBLE, footer(activity).findViewById(R.id.layVAD).getVisibility());
        // This click works only because another ad has loaded by the time the first idle()
        // finishes.
        loadMore(activity).performClick();
        idle();
        // Only two tips remain, so this batch stops at 9 and the block hides.
        assertEquals("1 2 3 4 5 6 7 8 9 footer", numbers(activity));
        assertEquals(View.GONE, footer(activity).findViewById(R.id.layVAD).getVisibility());
        // A fresh activity also shows nine rows, so the unlock is saved, not just held in memory.
        assertEquals("1 2 3 4 5 6 7 8 9 footer", numbers(tipList(1)));
    }

    @Test
    public void loadMoreWithoutALoadedAdOnlyWarns() {
        TipListActivity activity = tipList(1);
        View loadMore = loadMore(activity);
        loadMore.performClick();
        // Running one task delivers only the first ad's close, not the next load. isLoaded() is
        // still false at the second click, which shows the toast instead.
        shadowOf(Looper.getMainLooper()).runOneTask();
        loadMore.performClick();
        assertEquals(activity.getString(R.string.app_internet_msg), ShadowToast.getTextOfLatestToast());
        idle();
        // Seven rows means only the first click unlocked tips.
        assertEquals("1 2 3 4 5 6 7 footer", numbers(activity));
    }

    @Test
    public void drawerScreenListsTipsAndUnlocksMore() {
        NavDrawerActivity activity = drawer();
        assertEquals("1 2 3 4 footer", numbers(activity));
        // A first open is not gated, so tip 4 starts at once.
        row(activity, 3).performClick();
        assertEquals(4, detailId(activity));
        loadMore(activity).performClick();
        assertEquals("1 2 3 4 footer", numbers(activity));
        idle();
        assertEquals("1 2 3 4 5 6 7 footer", numbers(activity));
    }

    @Test
    public void drawerItemsShareRateAndOpenLinks() {
        NavDrawerActivity activity = drawer();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        for (int item : new int[]{R.id.nav_update_app, R.id.nav_rate}) {
            menu.performIdentifierAction(item, 0);
            assertViews(next(activity), AppConfig.playStoreUrl);
        }
        menu.performIdentifierAction(R.id.nav_other_app, 0);
        assertEquals(MoreAppsActivity.class.getName(), next(activity).getComponent().getClassName());

        // With activity checks on, an intent that no installed activity resolves cannot be
        // started. The first Facebook tap therefore falls back to WebViewActivity until a browser
        // is registered for the URL.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu.performIdentifierAction(R.id.nav_facebook, 0);
        assertEquals(WebViewActivity.class.getName(), next(activity).getComponent().getClassName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.facebookUrl)), browser);
        menu.performIdentifierAction(R.id.nav_facebook, 0);
        assertViews(next(activity), AppConfig.facebookUrl);
    }

    @Test
    public void gatedDrawerItemsAndHelpWaitForTheInterstitial() {
        NavDrawerActivity activity = drawer();
        // The disclaimer dialog shown at launch is the baseline for telling whether a new dialog
        // appeared.
        Dialog startupDisclaimer = ShadowDialog.getLatestDialog();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_feedback, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        // The feedback chooser wraps a mail intent addressed to the single feedback address.
        Intent mail = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{AppConfig.feedbackEmail}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        menu.performIdentifierAction(R.id.nav_disclaimer, 0);
        assertSame(startupDisclaimer, ShadowDialog.getLatestDialog());
        idle();
        assertNotSame(startupDisclaimer, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.disclaimer_text), message());

        Dialog disclaimer = ShadowDialog.getLatestDialog();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        assertSame(disclaimer, ShadowDialog.getLatestDialog());
        // One task, the posted ad close, is enough to bring up the help dialog.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(activity.getString(R.string.help_text), message());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backFinishesOrAsksBeforeLeaving() {
        // With hasHomeScreen true, back finishes without asking.
        NavDrawerActivity activity = drawer();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        AppConfig.hasHomeScreen = false;
        activity = drawer();
        // The neutral button of the exit dialog opens the store page.
        assertEquals(activity.getString(R.string.exit_caption), pressBackAndClick(DialogInterface.BUTTON_NEUTRAL, activity));
        assertViews(next(activity), AppConfig.playStoreUrl);
        pressBackAndClick(DialogInterface.BUTTON_NEGATIVE, activity);
        // The negative button dismisses the dialog and keeps the activity open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        pressBackAndClick(DialogInterface.BUTTON_POSITIVE, activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tipStoreOrdersAndUnlocksByCounter() {
        // Unlocking saves state, so a later tipList() in the same test sees it.
        AppDataLoader loader = new AppDataLoader(RuntimeEnvironment.getApplication());
        assertEquals(5, loader.countLockedTips(1));
        assertEquals(0, loader.countLockedTips(2));
        // Each unlock frees three tips: five locked become two.
        loader.unlockTips(1);
        assertEquals(2, loader.countLockedTips(1));
        StringBuilder counters = new StringBuilder();
        // getTips returns locked tips too, nine in counter order.
        for (Tip tip : loader.getTips(1)) {
            counters.append(tip.Counter).append(' ');
        }
        assertEquals("1 2 3 4 5 6 7 8 9 ", counters.toString());
        // These calls cover a partial last batch of two and then a call with none left; the count
        // stays at 0.
        loader.unlockTips(1);
        loader.unlockTips(1);
        assertEquals(0, loader.countLockedTips(1));

        Tip first = loader.getTip(1);
        assertEquals("भरपूर पानी पिएँ", first.Title);
        assertEquals(1, first.Counter);
        assertTrue(first.ShowImage);
        assertEquals("img8", first.Image);
        // The description keeps its raw markers, a literal backslash-n pair and HTML tags,
        // unconverted.
        assertTrue(first.Description.contains("~आठ से दस गिलास^ पानी पिएँ।\\nसुबह उठकर <b>"));
        assertFalse(loader.getTip(2).ShowImage);
    }

    /**
     * The catname extra becomes the toolbar title. idle() lets the queued ad load finish before
     * the test acts.
     */
    private static TipListActivity tipList(int catId) {
        Intent intent = new Intent().putExtra("catid", catId).putExtra("catname", "खान-पान");
        TipListActivity activity = Robolectric.buildActivity(TipListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static NavDrawerActivity drawer() {
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The message is read before the click, since the button dismisses the dialog. idle() then
     * runs whatever the click posted.
     */
    private static String pressBackAndClick(int button, Activity activity) {
        activity.onBackPressed();
        String message = message();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
        return message;
    }

    private static String message() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /**
     * The footer row has no txtNumber view, so it appears as "footer".
     */
    private static String numbers(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View number = row(activity, i).findViewById(R.id.txtNumber);
            numbers.append(i > 0 ? " " : "").append(number == null ? "footer" : ((TextView) number).getText());
        }
        return numbers.toString();
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The footer is always the last adapter position.
     */
    private static View footer(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        return row(activity, list.getAdapter().getItemCount() - 1);
    }

    private static View loadMore(Activity activity) {
        return footer(activity).findViewById(R.id.txtLoadMore);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the oldest started intent off the queue and gives null once none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The default of -1 shows up when the intent carries no id extra.
     */
    private static int detailId(Activity activity) {
        Intent intent = next(activity);
        assertEquals(TipDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("id", -1);
    }

    private static void assertViews(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
