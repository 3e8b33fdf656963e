/*
 * Shows the home list of categories followed by one share/rate row, and sends drawer entries, the
 * help menu item and category taps through handleMenuAction. The list is built once in onCreate:
 * AppDataLoader supplies the categories, they are copied into items, the action row is added at
 * the end, and TipAdapter draws the mixed list. An interstitial ad can sit between a tap and its
 * action. The caller stores the action code in pendingAction, plus the id and name for a category,
 * before calling show(). onAdClosed() then runs handleMenuAction and loads a fresh ad, while taps
 * made with no ad loaded act at once.
 */
package com.obrevan.healthylifetips.Acatiny;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obrevan.healthylifetips.R;
import com.obrevan.healthylifetips.adapters.TipAdapter;
import com.obrevan.healthylifetips.models.ActionItem;
import com.obrevan.healthylifetips.models.CategoryItem;
import com.obrevan.healthylifetips.data.AppConfig;
import com.obrevan.healthylifetips.data.AppDataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen that lists the categories and one share/rate row. Drawer entries and category taps
 * go through pendingAction, so each can run either directly or later from the interstitial's onAdClosed()
 * callback.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept as a field so the anonymous listeners and Runnables below can pass the activity to
     * AppConfig, since inside them `this` is the inner object.
     */
    Context context = this;
    Toolbar toolbar;
    private RecyclerView recyclerView;
    List<CategoryItem> categories;
    AppDataLoader dataLoader;
    /**
     * Chooses the branch in handleMenuAction: 0 to 6 for drawer entries, 8 for help, and -1 for
     * opening a category. It must be set before interstitialAd.show() is called, because onAdClosed()
     * dispatches on whatever value it holds at that moment.
     */
    int pendingAction = 0 ;
    private String categoryName;
    private int categoryId;
    /**
     * Holds Object because it mixes CategoryItem entries with the single ActionItem that follows
     * them; TipAdapter receives this same list.
     */
    private List<Object> items = new ArrayList<>();
    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Starts at 1, so openCategoryWithAd opens five categories directly (counter 1 to 5, ending at
     * 6) before the sixth tap first checks for a loaded interstitial.
     */
    private int adCounter =1;
    private DrawerLayout drawerLayout;
    private CharSequence title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any other AppConfig call in this method, including the ad request built in
        // setupAds and the disclaimer checks.
        AppConfig.init(this);

        setContentView(R.layout.upnunrxg);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        title = getTitle();

        // Must follow setContentView because setupAds looks up R.id.adView in the inflated layout.
        setupAds();
        setupToolbar();

        // Both the stored pending flag and the showDisclaimerOnStart switch must be true; the flag
        // is cleared right after showing, so the next check of isDisclaimerPending finds it false.
        if(AppConfig.isDisclaimerPending(context) && AppConfig.showDisclaimerOnStart)
        {
            AppConfig.showDisclaimer(context);
            AppConfig.setDisclaimerPending(false, context);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        // Uses the toolbar field, so setupToolbar has to run before this line; syncState makes the
        // toolbar's drawer indicator match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        dataLoader = new AppDataLoader(this);

        recyclerView = findViewById(R.id.list);
        // Categories must be loaded before setupRecyclerView, because addCategories and
        // addShareRateItem both read this list.
        categories = dataLoader.loadCategories();

        setupRecyclerView();
    }

    private void setupRecyclerView() {


        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Order matters: addShareRateItem inserts at index categories.size(), which is the end of
        // items only because items holds just the categories at that point. For example, 7
        // categories fill indices 0 to 6 and the action row lands at 7.
        addCategories();
        addShareRateItem();


        TipAdapter adapter = new TipAdapter(this,items);
        recyclerView.setAdapter(adapter);
    }

    private void addCategories() {

        for (int i = 0; i < categories.size(); i++) {
            items.add(categories.get(i));
        }

    }

    private void addShareRateItem() {
        ActionItem item = new ActionItem(getString(R.string.menu_share_caption), getString(R.string.menu_rate_caption));
        items.add(categories.size(), item);
    }

    /**
     * Reads categoryId and categoryName from the fields, not from parameters, and passes them
     * under the extra keys catid and catname.
     */
    private void openCategoryActivity() {
        Intent categoryIntent = new Intent(this,TipListActivity.class);
        categoryIntent.putExtra("catid", categoryId);
        categoryIntent.putExtra("catname", categoryName);
        startActivity(categoryIntent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }


    /**
     * One AdRequest is built here and reused for the first interstitial load, for every reload
     * after an ad closes, and for the banner.
     */
    private void setupAds() {
        adView = findViewById(R.id.adView);

        // Prepare the Interstitial Ad
        interstitialAd = new InterstitialAd(this);
        // Insert the Ad Unit ID
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));

        // Request for Ads
        final AdRequest adRequest = AppConfig.buildAdRequest();

        // Load ads into Interstitial Ads
        interstitialAd.loadAd(adRequest);


        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                handleMenuAction();
                interstitialAd.loadAd(adRequest);
            }
        });

        // Load ads into Banner Ads
        adView.loadAd(adRequest);

    }


    /**
     * Dispatches on pendingAction and is called both directly and from onAdClosed(). A value that no case
     * matches runs nothing but still reaches drawerLayout.closeDrawers().
     */
    private void handleMenuAction() {
        switch (pendingAction) {


            case 0:
                AppConfig.shareApp(context);
                break;


            // Codes 1 (update) and 2 (rate) both open the store page.
            case 1:
            case 2:
                openStoreLink();
                break;

            case 3:
                // getFacebookUrl may return an app deep link; if no activity can handle the URI,
                // startActivity throws and the catch opens WebViewActivity instead.
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String facebookUrl = getFacebookUrl(context);
                    intent.setData(Uri.parse(facebookUrl));
                    startActivity(intent);
                }
                catch(Exception exc)
                {

                    startActivity(new Intent(MainActivity.this, WebViewActivity.class));
                }
                break;
            case 4:
                AppConfig.openOtherApps(context);
                break;
            case 5:
                // Builds a feedback mail with the app name in the subject and the OS version, app
                // versionName and device brand, model and maker in the body. The message/rfc822
                // type and the chooser offer mail apps only. If getPackageInfo throws, the catch
                // only logs and no mail is sent.
                Intent mail = new Intent(Intent.ACTION_SEND);
                mail.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.feedbackEmail});
                mail.putExtra(Intent.EXTRA_CC, "");

                try
                {
                    String versionName =  getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    mail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " ऍप के लिए आपका सुझाव");
                    mail.putExtra(Intent.EXTRA_TEXT, "\n\n----------------------------------\n" +
                            " Device OS: Android \n Device OS version: " +
                            android.os.Build.VERSION.RELEASE + "\n aanuna Version: " + versionName +
                            "\n Device Brand: " + android.os.Build.BRAND +
                            "\n Device Model: " + android.os.Build.MODEL +
                            "\n Device Manufacturer: " + android.os.Build.MANUFACTURER);
                    mail.setType("message/rfc822");
                    startActivity(Intent.createChooser(mail, "Choose an Email client :"));
                }
                catch (Exception e)
                {
                    Log.d("OpenFeedback", e.getMessage());
                }
                break;
            case 6:
                AppConfig.showDisclaimer(context);
                break;
            case 8:
                AppConfig.showHelp(context);
                break;
            case -1:
                openCategoryActivity();
                break;
        }
        // Runs after every branch, including when handleMenuAction is reached from onAdClosed().
        drawerLayout.closeDrawers();
    }

    public String getFacebookUrl(Context context)
    {
        final String FACEBOOK_URL = AppConfig.facebookUrl;
        String FACEBOOK_PAGE_ID = AppConfig.facebookPageId;
        String uri = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850 ) { //newer versions of fb app
                uri = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                uri = "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) 	{
            uri = FACEBOOK_URL; //normal web url
        }
        return uri;
    }


    /**
     * The id and name are stored in fields first, because openCategoryActivity may run later from
     * onAdClosed() and reads them from there.
     */
    public void openCategoryWithAd(int id, String name) {
        categoryId = id;
        categoryName = name;
        // after five openings, show the interstitial if it is loaded
        runOnUiThread(new Runnable() {
            public void run() {

                // Counter values 1 to 5 open the category at once and increment the counter. At 6
                // or more, if interstitialAd.isLoaded() is true, show() is called, the opening is deferred
                // to onAdClosed() through pendingAction -1, and the counter resets to 1. Otherwise the
                // category opens now and the counter keeps rising, so the check repeats on every
                // later tap.
                if (adCounter > 5) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        pendingAction = -1;
                        adCounter = 1;
                    } else {
                        openCategoryActivity();
                        adCounter++;
                    }
                } else {
                    adCounter++;
                    openCategoryActivity();
                }

            }

        });

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        getDelegate().invalidateOptionsMenu();

        switch (item.getItemId()) {
            case R.id.nav_share:
                pendingAction = 0;
                handleMenuAction();
                break;

            case R.id.nav_update_app:
                pendingAction = 1;
                handleMenuAction();
                break;

            case R.id.nav_rate:
                pendingAction = 2;
                handleMenuAction();
                break;

            case R.id.nav_facebook:
                pendingAction = 3;
                handleMenuAction();
                break;

            case R.id.nav_other_app:
                pendingAction = 4;
                handleMenuAction();
                break;

            case R.id.nav_feedback:
                // Set before the Runnable so that onAdClosed(), if the ad is shown, dispatches on
                // 5.
                pendingAction = 5;

                runOnUiThread(new Runnable() {
                    public void run() {

                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            handleMenuAction();
                        }
                    }
                });
                break;

            case R.id.nav_disclaimer:
                // Same pattern as feedback: the code is stored first so the ad path and the direct
                // path both reach case 6.
                pendingAction = 6;

                runOnUiThread(new Runnable() {
                    public void run() {

                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            handleMenuAction();
                        }
                    }
                });
                break;


        }
        return false;
    }


    /**
     * Has to run before the ActionBarDrawerToggle is created in onCreate, since the toggle takes
     * the toolbar field.
     */
    void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void openStoreLink() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.playStoreUrl)));
    }

    @Override
    public void onBackPressed() {

        // Only when this activity is the last one in its task does back ask for confirmation. The
        // dialog cannot be cancelled: the neutral button opens the store page, the positive button
        // finishes, and the negative button just dismisses. In every other case back behaves as
        // usual.
        if (isTaskRoot()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.exit_caption));
            builder.setCancelable(false)
                    .setNeutralButton("रेटिंग करें", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity.this.openStoreLink();
                        }
                    })
                    .setPositiveButton("हाँ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity.this.finish();
                        }
                    })
                    .setNegativeButton("नहीं", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else
        {
            super.onBackPressed();

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    // also set the action bar title
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        // Depends on the action bar that setupToolbar installs with setSupportActionBar.
        getSupportActionBar().setTitle(this.title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // With an ad loaded, help is shown after the ad closes through pendingAction 8; otherwise
        // it is shown at once. In both cases the method returns the superclass result.
        if (id == R.id.action_help) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (interstitialAd.isLoaded()) {
                        // pendingAction is set only on the ad path, since the other path calls
                        // AppConfig.showHelp directly.
                        pendingAction = 8;
                        interstitialAd.show();
                    } else {
                        AppConfig.showHelp(context);
                    }
                }

            });
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
