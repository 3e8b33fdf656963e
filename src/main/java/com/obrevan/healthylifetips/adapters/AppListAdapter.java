/*
 * Lists other apps by caption and opens each one's store page when tapped. onCreateViewHolder
 * delegates to createHolder, and onBindViewHolder casts the holder and calls bindApp, which sets
 * the caption and a click listener for that position. A null apps list counts as zero rows, and
 * errors during binding are printed rather than thrown.
 */
package com.obrevan.healthylifetips.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.healthylifetips.Acatiny.MoreAppsActivity;
import com.obrevan.healthylifetips.R;
import com.obrevan.healthylifetips.data.AppConfig;
import com.obrevan.healthylifetips.models.AppItem;

import java.util.List;

// RecyclerView adapter to display app's other apps list
public class AppListAdapter extends RecyclerView.Adapter {

    /**
     * Public and may be null; getItemCount and bindApp both check for null.
     */
    public List<AppItem> apps;
    private Context context;

    public AppListAdapter(Context context, List<AppItem> apps) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.apps != null ? this.apps.size() : 0;
    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vifxo, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindApp((AppViewHolder) holder, position);
    }

    /**
     * The listener captures position and reads apps at that index only when tapped.
     */
    public void bindApp(AppViewHolder holder, final int position) {
        try {
            if (this.apps != null) {
                holder.captionView.setText(this.apps.get(position).getCaption());

                // getLink is appended to the store URL as the id parameter without encoding. The
                // context must be a MoreAppsActivity for the transition cast to succeed.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open the app's Play Store listing by package name
                        context.startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + apps.get(position).getLink())));
                        ((MoreAppsActivity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception, such as an index outside the list, is printed and stops the rest of
            // this bind.
            System.out.println("Error" + e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView captionView;

        public AppViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon);
            captionView = view.findViewById(R.id.txtCaption);
            captionView.setTypeface(AppConfig.captionTypeface);
        }
    }
}
