/*
 * Shows a two-column grid of other apps, with a banner ad and text buttons for sharing and rating.
 * loadStaticApps first fills the grid from a fixed list. loadFirebaseApps then listens to the
 * Moreapps node of Firebase Realtime Database and, whenever data arrives, replaces the adapter
 * with one built from the entries there. Both loaders share the appList field and the single
 * GridLayoutManager created in onCreate, so that manager must exist before either runs.
 */
package com.obrevan.healthylifetips.Acatiny;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obrevan.healthylifetips.R;
import com.obrevan.healthylifetips.adapters.AppListAdapter;
import com.obrevan.healthylifetips.models.AppItem;
import com.obrevan.healthylifetips.data.AppConfig;
import com.obrevan.healthylifetips.data.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsActivity extends AppCompatActivity {

    private AdView adView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Context context = this;

    private TextView rateText;
    private TextView shareText;


    /**
     * Shared by the GridLayoutManager and the GridSpacingDecoration, so the spacing always matches
     * the number of columns.
     */
    private final int spanCount = 2;

    private final boolean hasFixedSize = true;

    List<AppItem> appList;


    /**
     * Converts density-independent pixels to whole pixels using the display density; for example,
     * 8 dp at density 2.0 gives 16 px.
     */
    private int dpToPx(int dp)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConfig.init(this);

        setContentView(R.layout.muujwxc);
        setupAds();
        rateText = findViewById(R.id.txtExitRate);
        shareText = findViewById(R.id.txtExitShare);

        // AppConfig.captionTypeface is assigned in TipsApplication.onCreate, which runs before any
        // activity is created.
        shareText.setTypeface(AppConfig.captionTypeface);
        rateText.setTypeface(AppConfig.captionTypeface);


        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Shows the up arrow; a tap on it arrives as android.R.id.home in onOptionsItemSelected,
        // which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(AppConfig.fromHtml(getString(R.string.menu_more_apps)));

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.shareApp(context);
            }
        });

        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.playStoreUrl)));
            }
        });


        context = this;



        recyclerView = findViewById(R.id.list);

        Resources r = getResources();
        int spacing = r.getDimensionPixelSize(R.dimen.column_spacing);

        recyclerView.setHasFixedSize(hasFixedSize);

        // Created here but attached only inside the loaders, after each setAdapter call, so it
        // must exist before loadStaticApps runs.
        layoutManager = new GridLayoutManager(context, spanCount);

        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, spacing, true));

        // The fixed list is shown immediately and stays visible until the database delivers data,
        // or stays for good if the read is cancelled.
        loadStaticApps();
        loadFirebaseApps();
    }


    private void setupAds() {
        adView = findViewById(R.id.adView);

        AdRequest adRequest = AppConfig.buildAdRequest();
        // Request for banner ads
        adView.loadAd(adRequest);


    }

    /**
     * Each AppItem pairs a display title with a package name.
     */
    private void loadStaticApps() {
        appList = new ArrayList();
        appList.add(new AppItem("गुड मॉर्निंग शायरी", "com.obrevan.goodmorninghindishayri"));
        appList.add(new AppItem("राजपुताना हिंदी शायरी", "com.obrevan.rajputanahindishayari"));
        appList.add(new AppItem("डार्क सर्कल के उपाय", "com.obrevan.darkcirclekeupaye"));
        appList.add(new AppItem("लक्ष्य प्राप्त कैसे करें", "com.obrevan.tipstoacheivegoal"));
        appList.add(new AppItem("सफल महिलाओं की कहानी", "com.obrevan.womenentrepreneurs"));
        appList.add(new AppItem("बच्चों की प्रेरक कहानियां", "com.obrevan.moralstoriesforkids"));
        appList.add(new AppItem("नेचुरल स्किन टोनर", "com.obrevan.homemadeskintoner"));
        appList.add(new AppItem("भगवान पर  शायरी", "com.obrevan.godstatushindi"));
        appList.add(new AppItem("ब्लड प्रेशर के उपाय", "com.obrevan.highbpcontroltips"));
        appList.add(new AppItem("बुखार दूर करने के उपाय", "com.obrevan.healthylifetips"));


        AppListAdapter adapter = new AppListAdapter(context, appList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }


    private DatabaseReference database;

    private void loadFirebaseApps() {

        // appList is pointed at a new empty list before subscribing; entries from the database are
        // added to it, and the fixed list's adapter stays in place until the first data arrives.
        appList = new ArrayList<>();
        database = FirebaseDatabase.getInstance().getReference("Moreapps");
        // A value listener fires once with the current data and again on each later change, each
        // time setting a new adapter. Children whose value maps to null are skipped.
        database.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    AppItem app = child.getValue(AppItem.class);
                    if (app != null) {
                        appList.add(app);
                    }
                }

                AppListAdapter adapter = new AppListAdapter(context, appList);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(layoutManager);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Stays true for the two handled items; any other item gets the superclass result.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:

                finish();


                // Called right after finish() so the closing uses the slide animations instead of
                // the default transition.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_help:
                AppConfig.showHelp(context);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;


        }

        return result;

    }
}
