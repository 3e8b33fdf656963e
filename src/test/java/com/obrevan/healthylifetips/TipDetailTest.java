/*
 * Robolectric tests of the tip detail screen, which is opened with an "id" extra for tip 1 or tip
 * 2. They check the rendered HTML detail, with one colored span and one bold span, and whether the
 * image is shown. They also check sharing as text and as a JPEG through a file provider, copying
 * to the clipboard, and the help and home menu items. The first text share waits behind one posted
 * task and the second runs at once, so the tests run the looper before reading the started intent.
 */
package com.obrevan.healthylifetips;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.obrevan.healthylifetips.Acatiny.TipDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipDetailTest {

    /**
     * Title of tip 1, expected in the header, in the action bar and in the shared texts.
     */
    private static final String TITLE = "भरपूर पानी पिएँ";

    private static TipDetailActivity open(int id) {
        Intent intent = new Intent().putExtra("id", id);
        // setup takes the activity from create through resume until it is visible.
        return Robolectric.buildActivity(TipDetailActivity.class, intent).setup().get();
    }

    private static Intent chooserTarget(TipDetailActivity activity) {
        // Returns the ACTION_SEND intent inside the chooser, and fails if either action is wrong.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static void assertSpan(Spanned text, Object span, String covered) {
        // Checks the exact text a span covers, not only that the span exists.
        assertEquals(covered, text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
    }

    private static void assertTipText(String text, String start, String end) {
        assertTrue(text, text.startsWith(start) && text.endsWith(end));
        // The text must hold real line breaks and no literal backslash-n sequence.
        assertTrue(text, text.contains("पिएँ।\nसुबह") && !text.contains("\\n"));
    }

    @Test
    public void showsTipWithFormattingAndImage() {
        TipDetailActivity activity = open(1);
        assertEquals(TITLE, ((TextView) activity.findViewById(R.id.txtItemTitle)).getText().toString());
        assertEquals(TITLE, activity.getSupportActionBar().getTitle().toString());
        Spanned detail = (Spanned) ((TextView) activity.findViewById(R.id.txtItemDetail)).getText();
        assertTrue(detail.toString().contains("पिएँ।\nसुबह"));
        ForegroundColorSpan[] colored = detail.getSpans(0, detail.length(), ForegroundColorSpan.class);
        assertEquals(1, colored.length);
        // Exactly one colored span, covering the quoted phrase.
        assertSpan(detail, colored[0], "आठ से दस गिलास");
        StyleSpan[] styled = detail.getSpans(0, detail.length(), StyleSpan.class);
        assertEquals(1, styled.length);
        assertEquals(Typeface.BOLD, styled[0].getStyle());
        assertSpan(detail, styled[0], "एक गिलास गुनगुना पानी");
        // Tip 1 shows its image, while tip 2 hides it with GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgDetail).getVisibility());

        assertEquals(View.GONE, open(2).findViewById(R.id.imgDetail).getVisibility());
    }

    @Test
    public void sharesTextAfterTheAdOrAtOnceWithoutAd() {
        TipDetailActivity activity = open(1);
        View shareText = activity.findViewById(R.id.txtShareOther);
        shareText.performClick();
        // The first share starts nothing until one main-looper task has run.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).runOneTask();
        String text = chooserTarget(activity).getStringExtra(Intent.EXTRA_TEXT);
        assertTipText(text, "*" + TITLE + "*\n\n", "\n\n" + activity.getString(R.string.appsorturl));
        // Shared text is plain: the title between asterisks, then the body with no HTML tags,
        // ending with appsorturl.
        assertFalse(text.contains("<b>"));

        shareText.performClick();
        // The second share starts at once and carries the same text.
        assertEquals(text, chooserTarget(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void actionAfterTheAdRunsOnItsOwnScreenWhenANewerScreenHasClosed() {
        TipDetailActivity activity = open(1);
        // A second detail screen is created and fully destroyed first. The share on the first
        // screen must still deliver its own tip's text after the looper idles.
        Robolectric.buildActivity(TipDetailActivity.class, new Intent().putExtra("id", 2)).setup().pause().stop().destroy();
        activity.findViewById(R.id.txtShareOther).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTipText(chooserTarget(activity).getStringExtra(Intent.EXTRA_TEXT), "*" + TITLE + "*\n\n", "\n\n" + activity.getString(R.string.appsorturl));
    }

    @Test
    public void sharesCardAsJpegFile() {
        TipDetailActivity activity = open(1);
        View card = activity.findViewById(R.id.FacePackLayout);
        // The card must have a real size before it is captured as a picture.
        assertTrue(card.getWidth() > 0 && card.getHeight() > 0);
        activity.findViewById(R.id.txtShareCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = chooserTarget(activity);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The picture is offered as a content URI from the app's file provider, backed by
        // images/1.jpg in the cache directory.
        assertEquals("com.obrevan.healthylifetips.fileprovider", stream.getAuthority());
        File picture = new File(activity.getCacheDir(), "images/1.jpg");
        assertTrue(picture.length() > 0);
        // After the capture, the app-URL strip is left INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layAppURL).getVisibility());
    }

    @Test
    public void copiesTextToClipboard() {
        TipDetailActivity activity = open(1);
        activity.findViewById(R.id.txtCopy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTipText(text, TITLE + "\n\n", "\n\n" + activity.getString(R.string.app_url));
        // Unlike the shared text, the copied text keeps the HTML bold tags and ends with app_url
        // instead of appsorturl.
        assertTrue(text.contains("<b>एक गिलास गुनगुना पानी</b>"));
        assertEquals(activity.getString(R.string.msg_text_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpShowsDialogAndHomeFinishes() {
        TipDetailActivity activity = open(1);
        // The help item is handled, returns true and shows the help_text dialog without finishing.
        // The home item then finishes the activity.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_help)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.help_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
