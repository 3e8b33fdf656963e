/*
 * Robolectric tests of the other-apps grid and the in-app web page. open builds MoreAppsActivity
 * and drains the main looper so its list is filled. The firebase.database.file system property
 * points the list at a JSON file. The tests show that a readable file replaces the ten built-in
 * apps, while an unreadable one leaves them in place. The WebViewActivity tests drive the
 * ShadowWebView and its WebViewClient callbacks directly to check back navigation and the loading
 * dialog.
 */
package com.obrevan.healthylifetips;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obrevan.healthylifetips.Acatiny.MoreAppsActivity;
import com.obrevan.healthylifetips.Acatiny.WebViewActivity;
import com.obrevan.healthylifetips.data.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @After
    public void clearDatabaseFile() {
        // Cleared so a file set in one test cannot change the list in the next.
        System.clearProperty("firebase.database.file");
    }

    private static MoreAppsActivity open() {
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        // Runs posted work so the adapter holds its items before anything is counted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(MoreAppsActivity activity) {
        return activity.findViewById(R.id.list);
    }

    private static String caption(MoreAppsActivity activity, int position) {
        View cell = list(activity).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) cell.findViewById(R.id.txtCaption)).getText().toString();
    }

    private static Intent startedAfterClick(MoreAppsActivity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsBuiltInAppsInSpacedGridAndOpensStorePages() {
        MoreAppsActivity activity = open();
        RecyclerView list = list(activity);
        // The built-in list has ten apps, with the caption below first.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("गुड मॉर्निंग शायरी", caption(activity, 0));

        // The expected offsets match the edge-including spacing on two columns. With a gap of 20,
        // the left cell gets 20 left and 10 right, the right cell 10 left and 20 right, and both
        // first-row cells get 20 above and below.
        int gap = activity.getResources().getDimensionPixelSize(R.dimen.column_spacing);
        RecyclerView.LayoutManager grid = list.getLayoutManager();
        View left = list.findViewHolderForAdapterPosition(0).itemView;
        View right = list.findViewHolderForAdapterPosition(1).itemView;
        // Equal width and equal top mean the two cells share one row of two equal columns.
        assertEquals(left.getWidth(), right.getWidth());
        assertEquals(left.getTop(), right.getTop());
        for (View cell : new View[]{left, right}) {
            assertEquals(gap, grid.getTopDecorationHeight(cell));
            assertEquals(gap, grid.getBottomDecorationHeight(cell));
        }
        assertEquals(gap, grid.getLeftDecorationWidth(left));
        assertEquals(gap / 2, grid.getRightDecorationWidth(left));
        assertEquals(gap / 2, grid.getLeftDecorationWidth(right));
        assertEquals(gap, grid.getRightDecorationWidth(right));

        Intent store = startedAfterClick(activity, left);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A cell's click opens the store page for its package name, which is appended to STORE.
        assertEquals(STORE + "com.obrevan.goodmorninghindishayri", store.getDataString());
        Intent share = startedAfterClick(activity, activity.findViewById(R.id.txtExitShare));
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent rate = startedAfterClick(activity, activity.findViewById(R.id.txtExitRate));
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE + "com.obrevan.healthylifetips", rate.getDataString());
        // Rate opens AppConfig.playStoreUrl, which init builds from this package name.
        assertEquals(AppConfig.playStoreUrl, rate.getDataString());
    }

    @Test
    public void databaseFileReplacesTheListUnlessUnreadable() throws Exception {
        // A relative path to a stub file whose list holds four apps.
        System.setProperty("firebase.database.file", "stubs/firebase-database.json");
        MoreAppsActivity activity = open();
        assertEquals(4, list(activity).getAdapter().getItemCount());
        assertEquals("योग टिप्स", caption(activity, 0));
        Intent store = startedAfterClick(activity, list(activity).findViewHolderForAdapterPosition(0).itemView);
        assertEquals(STORE + "com.obrevan.yogatips", store.getDataString());

        File bad = File.createTempFile("firebase", ".json");
        bad.deleteOnExit();
        // Truncated JSON that cannot be parsed, so the built-in ten apps remain.
        Files.write(bad.toPath(), "{\"Moreapps\": [".getBytes("UTF-8"));
        System.setProperty("firebase.database.file", bad.getPath());
        activity = open();
        assertEquals(10, list(activity).getAdapter().getItemCount());
        assertEquals("गुड मॉर्निंग शायरी", caption(activity, 0));
    }

    @Test
    public void webPageLoadsFacebookAndBackWalksHistoryFirst() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webview));
        assertEquals(AppConfig.facebookUrl, webView.getLastLoadedUrl());
        // With history available, back calls goBack once and keeps the activity. Without history,
        // back finishes the activity and does not call goBack again.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingDialogShowsUntilThePageFinishesAndNotForLateResources() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView view = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, AppConfig.facebookUrl, null);
        // A resource load for the page just started shows the loading dialog. After
        // onPageFinished, a late resource leaves the same dialog hidden, and the start of a new
        // page shows a dialog again.
        client.onLoadResource(view, AppConfig.facebookUrl);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(view, AppConfig.facebookUrl);
        client.onLoadResource(view, AppConfig.facebookUrl + "/late.js");
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertFalse(loading.isShowing());
        client.onPageStarted(view, AppConfig.facebookUrl + "/next", null);
        client.onLoadResource(view, AppConfig.facebookUrl + "/next");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
