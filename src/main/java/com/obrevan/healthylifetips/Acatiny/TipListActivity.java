package com.obrevan.healthylifetips.Acatiny;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obrevan.healthylifetips.R;
import com.obrevan.healthylifetips.adapters.ActionAdapter;
import com.obrevan.healthylifetips.models.ActionItem;
import com.obrevan.healthylifetips.models.Tip;
import com.obrevan.healthylifetips.data.AppConfig;
import com.obrevan.healthylifetips.data.AppDataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tips of one category, taken from the "catid" and "catname" extras, followed by one
 * footer action row. Opening a tip and unlocking the category can both be gated behind the
 * interstitial ad.
 */
public class TipListActivity extends AppCompatActivity
{
    Context context = this;
    private AdView adView;
    //adapter
    AppDataLoader tipRepository;
    List<Tip> tips;
    private RecyclerView recyclerView;

    private CharSequence title;
    //interstitial ad
    private InterstitialAd interstitialAd;
    /**
     * Action run from the listener callback onAdClosed. -1 opens the selected tip, 7 unlocks the category
     * and rebuilds the list, and any other value does nothing.
     */
    int pendingAction = 0;
    private int tipId;
    private List<Object> items = new ArrayList<>();
    private String catName;
    /**
     * Starts at 1 and rises by one per tap. Once it is above 8, the next tap tries the
     * interstitial.
     */
    private int adCounter = 1;
    /**
     * Stays 1 when the intent carries no "catid" extra.
     */
    private int catId = 1;
    /**
     * Number of tips shown. It is also the index where the footer row is inserted.
     */
    private int tipCount;


    /**
     * Clears items before refilling, so calling this again after an unlock does not duplicate
     * rows. A new adapter is attached on every call.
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
        ActionAdapter adapter = new ActionAdapter(this, items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows only the first (size - locked) tips. For example, 20 tips with 5 locked shows indices
     * 0..14, so which tips stay hidden depends on the order getTips returns.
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

        // A locked count of zero or less shows every tip and stores the all-unlocked flag as true.
        // Any locked tip stores it as false.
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

    private void addFooterItems()
    {
        ActionItem item;
        item = new ActionItem(getString(R.string.menu_share_caption),
                getString(R.string.menu_rate_caption));
        // Inserting at tipCount puts the footer right after the shown tips. tipCount must lie
        // within 0..items.size(), or add throws IndexOutOfBoundsException.
        items.add(tipCount, item);
    }

    //---Open Detail Activity
    private void openDetail()
    {
        // Only the tip id travels in the intent. The category is passed through the static
        // AppConfig.currentCatId.
        Intent intent = new Intent(this, TipDetailActivity.class);
        intent.putExtra("id", tipId);
        AppConfig.currentCatId = catId;
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    //---setupAds---------------------------
    private void setupAds()
    {
        adView = findViewById(R.id.adView);
        //interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
        // One request object serves the first interstitial load, every reload after callback onAdClosed,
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
                super.onAdClosed();
                // Runs the deferred action first, then requests the next interstitial so one can
                // be ready for the next gated action.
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
        // pendingAction is not reset here. Another onAdClosed callback repeats the last action
        // unless a caller has set a new value.
        switch (pendingAction)
        {
            case -1:
                openDetail();
                break;
            case 7:
                tipRepository.unlockTips(catId);
                setupList();
                break;

            default:
                break;
        }
    }

    /**
     * Taps 1 to 8 open the tip directly. From the ninth tap on, each tap tries the interstitial
     * until it is shown.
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
                    // When isLoaded() is true, the tip is not opened here; it opens from runPendingAction
                    // after callback onAdClosed. Otherwise the counter keeps rising, so the next tap tries
                    // again.
                    if (interstitialAd.isLoaded())
                    {
                        interstitialAd.show();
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

    public void openUrl()
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.playStoreUrl)));
    }

    /**
     * The unlock happens only through pendingAction 7 after the interstitial. When isLoaded() is false,
     * the user gets the internet message and a fresh load starts so a later attempt can succeed.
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
        // overridePendingTransition has to come right after finish for the slide animation to
        // apply to this exit.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    //---onCreate---------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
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
        catName = getIntent().getStringExtra("catname");
        //prepare to show ads
        setupAds();
        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //show cat name
        getSupportActionBar().setTitle(AppConfig.fromHtml(catName));
        //show disclaimer if pending
        if (AppConfig.isDisclaimerPending(context))
        {
            // The pending flag is cleared right after showing, so the disclaimer appears once.
            AppConfig.showDisclaimer(context);
            AppConfig.setDisclaimerPending(false, context);
        }
        //Initialize the tips
        tipRepository = new AppDataLoader(this);
        //setup recyclerview
        recyclerView = findViewById(R.id.list);
        // tipRepository and recyclerView must both be assigned before this call, since setupList
        // uses both.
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

        switch (id)
        {
            // The toolbar home arrow exits with the same slide animation as the back key.
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_help:
                AppConfig.showHelp(context);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
