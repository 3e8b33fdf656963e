/*
 * Shows one tip, loaded by the integer "id" extra, and offers three actions on it: share the
 * rendered card as a JPEG, share the text, or copy the text. onCreate finds the views, sets fonts,
 * calls setupAds and bindContent, then wires the three buttons. Each button either runs its action
 * at once or, when interstitialAd.isLoaded() returns true, stores a code in pendingAction and calls show().
 * The ad listener's onAdClosed() callback later calls runPendingAction, which maps the code back to its
 * action, and then loads the ad again.
 */
package com.obrevan.healthylifetips.Acatiny;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obrevan.healthylifetips.R;
import com.obrevan.healthylifetips.data.AppConfig;
import com.obrevan.healthylifetips.data.AppDataLoader;
import com.obrevan.healthylifetips.models.Tip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

// Tip detail screen with image share, copy, share text, and interstitial ad
public class TipDetailActivity extends AppCompatActivity {

    /**
     * Built in onCreate and used there once to fetch the tip by id.
     */
    AppDataLoader database;
    /**
     * Set once in onCreate. Every bind, share and copy method reads it, so none of them may run
     * before onCreate has fetched it.
     */
    Tip tip;
    /**
     * The activity itself, kept so inner listeners and helpers can pass it where a Context is
     * needed.
     */
    private Context context = this;
    private int mode = 1;

    private TextView shareCardView, copyView, shareOtherView, titleView, detailView, appStoreUrlView;
    private ImageView detailImage;
    private RelativeLayout appUrlLayout, cardLayout;
    /**
     * Inserted as it stands into the font color attribute that bindContent builds for each '~'
     * marker.
     */
    private String highlightColor = "#FF6F00";
    private AdView adView;
    /**
     * Each instance of this screen has its own ad, and the listener reloads it after it closes.
     */
    private InterstitialAd interstitialAd;
    /**
     * Code of the action deferred behind the interstitial: 1 shares the card, 2 shares the text, 3
     * copies the text. runPendingAction ignores any other value.
     */
    private int pendingAction = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses the same slide animation as the toolbar home button in onOptionsItemSelected.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Returns a File for filename inside an "images" folder under cachePath and creates that
     * folder first if it is missing. The file itself is not created here; the FileOutputStream in
     * shareBitmap creates or overwrites it.
     */
    private File getImageFile(File cachePath, String filename) {
        File dir = new File(cachePath, "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, filename);
    }

    // Copy the tip text with the app link to the clipboard
    private void copyText() {
        // A literal backslash-n in the description becomes a real line break. Unlike shareText,
        // HTML tags such as <b> are kept, and the full app_url string is appended rather than
        // appsorturl.
        AppConfig.copyToClipboard(context, tip.Title + "\n\n" + tip.Description.replace("\\n", "\n") + "\n\n" + getString(R.string.app_url));
        Toast.makeText(context, getString(R.string.msg_text_copied), Toast.LENGTH_SHORT).show();
    }

    private void shareText() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The title is trimmed and wrapped in asterisks, so "Sleep" becomes "*Sleep*". The
        // description is trimmed, <b> and </b> are stripped, and literal backslash-n becomes a
        // line break. Blank lines separate the title, the description and the appsorturl text.
        String shareMessage = "*" + tip.Title.trim() + "*" + "\n\n" +
                (tip.Description.trim()).replace("<b>", "").replace("</b>", "").replace("\\n", "\n") + "\n\n" +
                getString(R.string.appsorturl);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, tip.Title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        sendIntent.setType("text/*");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send_to)));
    }

    private void bindContent() {
        titleView.setText(AppConfig.fromHtml(tip.Title));
        // A literal backslash-n becomes <br>, '~' opens a font tag in highlightColor and '^'
        // closes it. For example, Drink ~water^ followed by backslash-n and daily becomes Drink
        // <font color='...'>water</font><br>daily before fromHtml renders it.
        String formattedDesc = (tip.Description.replace("\\n", "<br>"))
                .replace("~", "<font color='" + highlightColor + "'>")
                .replace("^", "</font>");
        detailView.setText(AppConfig.fromHtml(formattedDesc));

        if (tip.ShowImage) {
            detailImage.setVisibility(View.VISIBLE);
            // Image is a drawable resource name looked up at run time; getIdentifier returns 0
            // when no drawable has that name. When ShowImage is false, the image view keeps the
            // visibility set by the layout.
            int resId = getResources().getIdentifier(tip.Image, "drawable", getPackageName());
            detailImage.setImageResource(resId);
        }
    }

    // Render card layout to bitmap and share as image
    private void shareCard() {
        // The URL views are visible only while the card is drawn, so the shared picture carries
        // the link and the screen is left with them INVISIBLE. shareBitmap draws synchronously
        // between the two visibility changes.
        appStoreUrlView.setVisibility(View.VISIBLE);
        appUrlLayout.setVisibility(View.VISIBLE);
        shareBitmap();
        appStoreUrlView.setVisibility(View.INVISIBLE);
        appUrlLayout.setVisibility(View.INVISIBLE);
    }

    private void shareBitmap() {
        // The bitmap takes the card's current size, so the card must already be laid out when a
        // button is tapped.
        Bitmap bitmap = Bitmap.createBitmap(cardLayout.getWidth(), cardLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        cardLayout.draw(canvas);
        // The name comes from the tip id: tip 42 writes images/42.jpg in the cache, so sharing the
        // same tip again overwrites that file.
        String filename = String.valueOf(tip.Id) + ".jpg";
        File pictureFile = getImageFile(context.getCacheDir(), filename);

        try {
            OutputStream fout = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            // The stream is flushed and closed before the URI is handed out, so the receiving app
            // reads a complete JPEG.
            fout.flush();
            fout.close();
            // The authority must match the FileProvider declared for the app, and the file must
            // lie under a path that provider exposes. Otherwise getUriForFile throws, and the
            // catch below logs the error.
            Uri imageUri = FileProvider.getUriForFile(context, "com.obrevan.healthylifetips.fileprovider", pictureFile);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, tip.Title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.appsorturl));
            // The image goes in as a content URI in EXTRA_STREAM, with the short app URL as
            // accompanying text.
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            sendIntent.setType("image/jpeg");
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send_to)));

        } catch (Exception e) {
            // Any failure while writing or sharing is only logged, so the user sees no share sheet
            // and no message.
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
    }

    // Load banner ad and set up interstitial with ad listener
    private void setupAds() {
        // adView comes from the layout, so this must run after setContentView in onCreate.
        adView = findViewById(R.id.adView);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));

        // One request from AppConfig.buildAdRequest serves the first interstitial load, every
        // reload in the listener, and the banner.
        AdRequest adRequest = AppConfig.buildAdRequest();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                runPendingAction();
                interstitialAd.loadAd(adRequest);
            }
        });
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.init(this);
        setContentView(R.layout.ucojw);

        database = new AppDataLoader(this);

        // getInt returns 0 when the "id" extra is absent. The fetched tip drives the title, the
        // body and all three actions.
        Bundle bundle = new Bundle(getIntent().getExtras());
        int tipId = bundle.getInt("id");
        tip = database.getTip(tipId);

        shareCardView = findViewById(R.id.txtShareCard);
        copyView = findViewById(R.id.txtCopy);

        detailImage = findViewById(R.id.imgDetail);
        shareOtherView = findViewById(R.id.txtShareOther);
        titleView = findViewById(R.id.txtItemTitle);
        detailView = findViewById(R.id.txtItemDetail);
        cardLayout = findViewById(R.id.FacePackLayout);
        appUrlLayout = findViewById(R.id.layAppURL);
        appStoreUrlView = findViewById(R.id.txtAppStoreUrl);
        appStoreUrlView.setTypeface(AppConfig.textTypeface);
        titleView.setTypeface(AppConfig.captionTypeface);
        shareCardView.setTypeface(AppConfig.captionTypeface);
        copyView.setTypeface(AppConfig.captionTypeface);
        shareOtherView.setTypeface(AppConfig.captionTypeface);
        detailView.setTypeface(AppConfig.detailTypeface);

        // Must run before the click listeners are set, because each listener reads interstitialAd.
        setupAds();

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(AppConfig.fromHtml(tip.Title));

        // Needs tip and the views found above.
        bindContent();

        // Click callbacks already run on the UI thread, so runOnUiThread executes each runnable at
        // once. Every button follows the same branch with its own pendingAction code.
        shareOtherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAd.isLoaded()) {
                            // shareText is deferred until the listener's onAdClosed() callback calls
                            // runPendingAction.
                            pendingAction = 2;
                            interstitialAd.show();
                        } else {
                            shareText();
                        }
                    }
                });
            }
        });

        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAd.isLoaded()) {
                            pendingAction = 3;
                            interstitialAd.show();
                        } else {
                            copyText();
                        }
                    }
                });
            }
        });

        shareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAd.isLoaded()) {
                            pendingAction = 1;
                            interstitialAd.show();
                        } else {
                            shareCard();
                        }
                    }
                });
            }
        });
    }

    // Runs the action the user picked before the interstitial was shown
    private void runPendingAction() {
        // Codes match those set by the three click listeners. The initial 0, or any other value,
        // does nothing.
        switch (pendingAction) {
            case 1:
                shareCard();
                break;
            case 2:
                shareText();
                break;
            case 3:
                copyText();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_main supplies the action_help item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button closes the screen with the same slide animation as back.
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            case R.id.action_help:
                AppConfig.showHelp(context);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
