/*
 * Backs the tip list. items holds Tip objects followed by an ActionItem footer, and
 * getItemViewType marks the last entry as the footer. Cards show the tip title and its Counter
 * value and report taps by id to TipListActivity, which the context must be. The footer shows
 * share and rate captions from the ActionItem, a load-more caption built from
 * AppConfig.rewardCount, and an ad area shown unless video ads are disabled. Footer taps go to
 * AppConfig.shareApp or back to TipListActivity.
 */
package com.obrevan.healthylifetips.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.healthylifetips.Acatiny.TipListActivity;
import com.obrevan.healthylifetips.R;
import com.obrevan.healthylifetips.data.AppConfig;
import com.obrevan.healthylifetips.models.ActionItem;
import com.obrevan.healthylifetips.models.Tip;

import java.util.List;

// RecyclerView adapter for tip list (cards + footer with share/rate/load)
public class ActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast to TipListActivity by both the card and the footer listeners.
     */
    private final Context context;
    private final List<Object> items;

    public ActionAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // The last item is the footer, unless it is the only item
    @Override
    public int getItemViewType(int position) {
        // Three tips plus a footer gives cards at positions 0 to 2 and the footer at 3. A one-item
        // list is treated as a single card.
        if (position == 0 || position != items.size() - 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                ActionCardViewHolder cardViewHolder = (ActionCardViewHolder) holder;
                // The cast assumes that every entry but the last, or a lone entry, is a Tip.
                Tip tip = (Tip) items.get(position);
                cardViewHolder.captionView.setText(AppConfig.fromHtml(tip.Title));
                // Shows Counter here, while TopicAdapter shows Id in the same view.
                cardViewHolder.numberView.setText(String.valueOf(tip.Counter));
                // Rebound on each bind so a recycled card reports the tip it now holds.
                cardViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TipListActivity) context).onTipSelected(tip.Id);
                    }
                });
                break;
            default:
                ActionFooterViewHolder footerViewHolder = (ActionFooterViewHolder) holder;
                ActionItem actionItem = (ActionItem) items.get(position);
                footerViewHolder.shareCaptionView.setText(actionItem.ShareApp);
                footerViewHolder.rateCaptionView.setText(actionItem.RateApp);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // Same card layout that TopicAdapter uses; the category list uses siahhkcc
                // instead.
                return new ActionCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siahhk, parent, false));
            default:
                return new ActionFooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vdfwi, parent, false));
        }
    }

    public class ActionCardViewHolder extends RecyclerView.ViewHolder {
        private TextView captionView, numberView;
        private CardView cardView;

        ActionCardViewHolder(View itemView) {
            super(itemView);
            captionView = itemView.findViewById(R.id.txtCaption);
            numberView = itemView.findViewById(R.id.txtNumber);
            cardView = itemView.findViewById(R.id.card_view);
            captionView.setTypeface(AppConfig.captionTypeface);
            numberView.setTypeface(AppConfig.captionTypeface);
        }
    }

    public class ActionFooterViewHolder extends RecyclerView.ViewHolder {
        private TextView shareCaptionView, rateCaptionView, loadMoreView, loadMoreDescriptionView;

        ActionFooterViewHolder(View itemView) {
            super(itemView);
            // layVAD is only ever made visible here and never hidden, so its layout default
            // applies when video ads are disabled.
            LinearLayout adLayout = itemView.findViewById(R.id.layVAD);
            shareCaptionView = itemView.findViewById(R.id.txtShareCaption);
            rateCaptionView = itemView.findViewById(R.id.txtRateCaption);
            loadMoreView = itemView.findViewById(R.id.txtLoadMore);
            loadMoreDescriptionView = itemView.findViewById(R.id.txtLoadMoreDescription);

            loadMoreView.setTypeface(AppConfig.captionTypeface);
            loadMoreDescriptionView.setTypeface(AppConfig.textTypeface);
            // Every capital G in avd_caption is replaced, so a caption "Unlock G tips" with
            // rewardCount 10 reads "Unlock 10 tips". The text is set only when the holder is
            // created, so a recycled footer keeps the count it was built with.
            loadMoreView.setText(context.getString(R.string.avd_caption).replace("G", String.valueOf(AppConfig.rewardCount)));

            shareCaptionView.setTypeface(AppConfig.captionTypeface);
            rateCaptionView.setTypeface(AppConfig.captionTypeface);

            if (!AppConfig.isVideoAdDisabled(context)) {
                adLayout.setVisibility(View.VISIBLE);
            }

            // Load more hands control to TipListActivity.clearTipsWithAd.
            loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TipListActivity) context).clearTipsWithAd();
                }
            });

            shareCaptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.shareApp(context);
                }
            });

            // Rate calls TipListActivity.openUrl, whereas the category and topic footers call
            // their own activities' methods.
            rateCaptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TipListActivity) context).openUrl();
                }
            });
        }
    }
}
