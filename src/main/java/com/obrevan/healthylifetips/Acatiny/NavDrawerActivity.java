/*
 * Main screen that lists the tips of one category in a RecyclerView inside a navigation drawer,
 * with a banner ad and an interstitial ad. The list is built from AppDataLoader and has one
 * share/rate action row after the visible tips. Drawer items, the help menu, tip taps and the
 * unlock request all set pendingAction. Each then either runs it at once through runPendingAction
 * or shows the interstitial, whose onAdClosed callback runs it and reloads the ad. tipId, catId
 * and pendingAction are the shared state read by that later callback, so they must be set before
 * the ad closes.
 */
package com.obrevan.healthylifetips.Acatiny;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obrevan.healthylifetips.R;
import com.obrevan.healthylifetips.adapters.TopicAdapter;
import com.obrevan.healthylifetips.models.ActionItem;
import com.obrevan.healthylifetips.models.Tip;
import com.obrevan.healthylifetips.data.AppConfig;
import com.obrevan.healthylifetips.data.AppDataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the NavigationView listener in onCreate, so drawer taps arrive in
 * onNavigationItemSelected.
 */
public class NavDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Captures the activity itself; it is passed to the AppConfig helpers that need a Context.
     */
    Context context = this;
    Toolbar toolbar;
    private AdView adView;
    //adapter
    AppDataLoader tipRepository;
    /**
     * Holds the full list from getTips for catId, including the entries past tipCount that are not
     * shown.
     */
    List<Tip> tips;
    private RecyclerView recyclerView;
    private DrawerLayout drawerLayout;

    private CharSequence title;
    //interstitial ad
    private InterstitialAd interstitialAd;
    /**
     * Codes: -1 open tip, 0 share, 1 and 2 store link, 3 Facebook page, 4 other apps, 5 feedback
     * mail, 6 disclaimer, 7 unlock category, 8 help. The starting value 0 is also the share code.
     */
    int pendingAction = 0;
    private int tipId;
    /**
     * Mixed list handed to TopicAdapter: Tip objects first, then one ActionItem. It is cleared and
     * refilled on every setupList.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Counts tip taps since the last interstitial; starting at 1 makes the ninth tap the first one
     * to try an ad.
     */
    private int adCounter = 1;
    /**
     * Overwritten in onCreate from the "catid" extra (default 1) and used for loading, counting
     * and unlocking tips.
     */
    private int catId = 1;
    /**
     * Number of tips shown, set in addTips; also the index at which addFooterItems inserts the
     * action row.
     */
    private int tipCount;


    /**
     * Rebuilds the list from scratch, so it can run again after an unlock. items is cleared first,
     * otherwise the old entries would stay ahead of the new ones, and a fresh TopicAdapter
     * replaces the previous one. Needs tipRepository and recyclerView already set.
     */
    private void setupList()
    {
        tips = tipRepository.getTips(catId);
        items.clear();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        addTips();
        addFooterItems();
        //setup adapter
        TopicAdapter adapter = new TopicAdapter(this, items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows only the first tipCount entries of tips, in getTips order, where tipCount is the list
     * size minus the locked count. Example: 20 tips with 5 locked gives tipCount 15, so entries 0
     * to 14 are added. With no locked tips all entries are shown and the all-unlocked flag is
     * stored as true; otherwise it is stored as false.
     */
    private void addTips()
    {
        int lockedCount = 0;
        //check which list
        if (catId == 1)
        {
            lockedCount = tipRepository.countLockedTips(catId);
            tipCount = tips.size() - lockedCount;
        }
        else
        {
            lockedCount = tipRepository.countLockedTips(catId);
            tipCount = tips.size() - lockedCount;
        }

        if (lockedCount <= 0)
        {
            tipCount = tips.size();
            AppConfig.setAllTipsUnlocked(true, context);
        }
        else
        {
            AppConfig.setAllTipsUnlocked(false, context);
        }

        for (int i = 0; i < tipCount; i++)
        {
            items.add(tips.get(i));
        }
    }

    /**
     * Runs after addTips, when items holds exactly tipCount entries, so index tipCount appends the
     * single row after the last shown tip. In the example of 20 tips with 5 locked, the row goes
     * in at index 15.
     */
    private void addFooterItems()
    {
        ActionItem item;
        item = new ActionItem(getString(R.string.menu_share_caption),
                getString(R.string.menu_rate_caption));
        items.add(tipCount, item);
    }

    //---Open Detail Activity
    private void openDetail()
    {
        // tipId must already be set by onTipSelected, including when this runs later from
        // onAdClosed.
        Intent intent = new Intent(this, TipDetailActivity.class);
        intent.putExtra("id", tipId);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    //---setupAds---------------------------
    private void setupAds()
    {
        // findViewById needs setContentView, which onCreate calls before setupAds.
        adView = findViewById(R.id.adView);
        //interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
        // One request object serves the first interstitial load, each reload after the ad closes,
        // and the banner.
        final AdRequest adRequest = AppConfig.buildAdRequest();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed()
            {
                // Runs whatever pendingAction was set before show(), then loads the next
                // interstitial so isLoaded() can be true for the next request.
                super.onAdClosed();
                runPendingAction();
                interstitialAd.loadAd(adRequest);
            }
        });
        //bar ad
        adView.loadAd(adRequest);
    }

    //---runPendingAction---------------------------
    private void runPendingAction()
    {
        // Only code 7 resets pendingAction, so a later close with no new value repeats the last
        // action. Every path, including -1 and unknown codes, ends by closing the drawer.
        switch (pendingAction)
        {
            case -1:
                openDetail();
                break;
            case 0:
                AppConfig.shareApp(context);
                break;
            case 1:
            case 2:
                openRateLink();
                break;
            case 3:
                try
                {
                    // getFacebookUrl picks an app link or the web address. If starting this intent
                    // throws, WebViewActivity opens instead, and it loads AppConfig.facebookUrl.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getFacebookUrl(context)));
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    startActivity(new Intent(this, WebViewActivity.class));
                }
                break;
            case 4:
                AppConfig.openOtherApps(context);
                break;
            case 5:
                // The chooser lists apps that accept message/rfc822. The message is addressed to
                // AppConfig.feedbackEmail, with a subject built from the app name and a body of OS
                // version, app version and device details.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.feedbackEmail});
                intent.putExtra(Intent.EXTRA_CC, "");
                try
                {
                    // getPackageInfo can throw NameNotFoundException; any exception in this block
                    // skips the chooser and is only logged.
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String app_ver = pInfo.versionName;

                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " ऍप के लिए आपका सुझाव");
                    intent.putExtra(Intent.EXTRA_TEXT,
                            "\n" + "\n" + "----------------------------------"
                                    + "\n" + " Device OS: Android "
                                    + "\n" + " Device OS version: " +
                                    Build.VERSION.RELEASE + "\n" +
                                    " aanuna Version: " + app_ver
                                    + "\n" + " Device Brand: " + Build.BRAND
                                    + "\n" + " Device Model: " + Build.MODEL
                                    + "\n" + " Device Manufacturer: " + Build.MANUFACTURER);
                    intent.setType("message/rfc822");
                    startActivity(Intent.createChooser(intent, "Choose an Email client :"));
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
            case 7:
                tipRepository.unlockTips(catId);
                setupList();
                // After the unlock, -2 matches no case, so a later onAdClosed callback does not
                // unlock again.
                pendingAction = -2;
                break;

            default:
                break;
        }
        //close drawer
        drawerLayout.closeDrawers();
    }

    /**
     * Chooses the link form from the installed package "com.facebook.katana". versionCode 3002850
     * or higher gets a facewebmodal link wrapping AppConfig.facebookUrl, and a lower one gets a
     * page link with AppConfig.facebookPageId. When the package is not found, the plain
     * AppConfig.facebookUrl is returned. Example: versionCode 3002849 takes the page-id branch.
     */
    public String getFacebookUrl(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        String facebookUrl;
        try
        {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850)
            {
                facebookUrl = "fb://facewebmodal/f?href=" + AppConfig.facebookUrl;
            }
            else
            {
                facebookUrl = "fb://page/" + AppConfig.facebookPageId;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            facebookUrl = AppConfig.facebookUrl;
        }
        return facebookUrl;
    }

    //---Navigation Items---------------------------
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Asks the delegate to rebuild the options menu each time a drawer item is picked.
        getDelegate().invalidateOptionsMenu();
        switch (item.getItemId())
        {
            // Share, update, rate, Facebook and other-apps run at once. Feedback and disclaimer
            // wait for the interstitial when isLoaded() reports true.
            case R.id.nav_share:
                pendingAction = 0;
                runPendingAction();
                break;
            case R.id.nav_update_app:
                pendingAction = 1;
                runPendingAction();
                break;
            case R.id.nav_rate:
                pendingAction = 2;
                runPendingAction();
                break;
            case R.id.nav_facebook:
                pendingAction = 3;
                runPendingAction();
                break;
            case R.id.nav_other_app:
                pendingAction = 4;
                runPendingAction();
                break;
            case R.id.nav_feedback:
                pendingAction = 5;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // When isLoaded() is true, the action runs later from callback onAdClosed. Otherwise it
                        // runs right away.
                        if (interstitialAd.isLoaded())
                        {
                            interstitialAd.show();
                        }
                        else
                        {
                            runPendingAction();
                        }
                    }
                });
                break;
            case R.id.nav_disclaimer:
                pendingAction = 6;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (interstitialAd.isLoaded())
                        {
                            interstitialAd.show();
                        }
                        else
                        {
                            runPendingAction();
                        }
                    }
                });
                break;
            default:
                break;
        }
        // Returning false leaves the tapped item unmarked as selected in the NavigationView.
        return false;
    }

    /**
     * Taps made while adCounter is 1 to 8 open the tip at once and raise the counter, so the ninth
     * tap sees 9. That tap shows the interstitial if one is loaded and resets the counter to 1;
     * the tip then opens from onAdClosed through code -1. With no ad loaded the counter keeps
     * rising, and each later tap tries again.
     */
    public void onTipSelected(int id)
    {
        tipId = id;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                //---open ad after every 8 items
                if (adCounter > 8)
                {
                    if (interstitialAd.isLoaded())
                    {
                        interstitialAd.show();
                        // Set right after show(); the tip opens once onAdClosed calls
                        // runPendingAction with this value.
                        pendingAction = -1;
                        adCounter = 1;
                    }
                    else
                    {
                        openDetail();
                        adCounter++;
                    }
                }
                else
                {
                    adCounter++;
                    openDetail();
                }
            }
        });
    }

    //setup toolbar
    void setupToolbar()
    {
        // Must run before the ActionBarDrawerToggle in onCreate, which takes this toolbar, and
        // before setTitle, which needs the support action bar.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Used by codes 1 and 2 and by the exit dialog's neutral button; opens AppConfig.playStoreUrl
     * through ACTION_VIEW.
     */
    public void openRateLink()
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.playStoreUrl)));
    }

    /**
     * Unlocking catId happens only after an interstitial. With one loaded, code 7 is set and the
     * unlock and list rebuild run from onAdClosed. Otherwise the user sees the internet message
     * and a new load begins, so a later call can succeed.
     */
    public void clearTipsWithAd()
    {
        if (interstitialAd.isLoaded())
        {
            pendingAction = 7;
            interstitialAd.show();
        }
        else
        {
            Toast.makeText(context, R.string.app_internet_msg, Toast.LENGTH_LONG).show();
            interstitialAd.loadAd(AppConfig.buildAdRequest());
        }
    }

    //---onBackPressed------------
    @Override
    public void onBackPressed()
    {
        // With a home screen, this screen just closes with a slide. Without one, the task root
        // asks before exiting: the dialog cannot be cancelled, its neutral button opens the store
        // link, negative dismisses it and positive finishes. A screen stacked above others goes
        // back normally.
        if (AppConfig.hasHomeScreen)
        {
            super.onBackPressed();
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        else if (isTaskRoot())
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NavDrawerActivity.this);
            dialogBuilder.setMessage(getResources().getString(R.string.exit_caption));
            dialogBuilder.setCancelable(false);
            dialogBuilder.setNeutralButton("रेटिंग करें", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    openRateLink();

                }
            });
            dialogBuilder.setNegativeButton("नहीं", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton("हाँ", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
        else
        {
            super.onBackPressed();
        }
    }

    //---onCreate---------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: AppConfig.init precedes every AppConfig read and setContentView precedes
        // each findViewById. tipRepository, drawerLayout and recyclerView are all set before
        // setupList, and before any drawer or ad callback can reach runPendingAction.
        super.onCreate(savedInstanceState);
        //initialize method
        AppConfig.init(this);
        setContentView(R.layout.upnunrxg);
        //hide keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //default title
        title = getTitle();
        //get extra
        catId = getIntent().getIntExtra("catid", 1);

        //prepare to show ads
        setupAds();
        //toolbar
        setupToolbar();
        //show disclaimer if pending
        if (AppConfig.isDisclaimerPending(context) && AppConfig.showDisclaimerOnStart)
        {
            // Shown at start only when showDisclaimerOnStart is also true; the pending flag is
            // cleared right after, so it appears once.
            AppConfig.showDisclaimer(context);
            AppConfig.setDisclaimerPending(false, context);
        }
        //drawerlayout
        drawerLayout = findViewById(R.id.drawer_layout);
        //toggle bar
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.app_name,
                R.string.app_name);
        // The toggle follows drawer slides, and syncState matches the toolbar icon to the current
        // drawer state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        //handle navigation
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //Initialize the tips
        tipRepository = new AppDataLoader(this);
        //setup recyclerview
        recyclerView = findViewById(R.id.list);
        // Builds the first list; later rebuilds come from code 7 after an unlock.
        setupList();
    }

    //---onCreateOptionsMenu------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //---onOptionsItemSelected------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_help)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // When isLoaded() is true, help is not shown here. pendingAction 8 is set and
                    // callback onAdClosed runs that code.
                    if (interstitialAd.isLoaded())
                    {
                        pendingAction = 8;
                        interstitialAd.show();
                    }
                    else
                    {
                        AppConfig.showHelp(context);
                    }
                }
            });
        }
        // The help item still falls through to the default handling, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Replaces the platform setTitle. The title is stored and passed to getSupportActionBar().setTitle without calling
     * super.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        this.title = title;
        getSupportActionBar().setTitle(this.title);
    }
}
