/*
 * Backs the topic list shown from NavDrawerActivity. items holds Tip objects followed by an
 * ActionItem footer, and getItemViewType marks the last entry as the footer. Cards show the tip
 * title and its Id, and send taps to NavDrawerActivity.onTipSelected. The footer shows share and
 * rate captions, a load-more caption built from AppConfig.rewardCount, and an ad area unless video
 * ads are disabled; load-more and rate route back to NavDrawerActivity. The context must be that
 * activity, or the casts in the listeners throw.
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

import com.obrevan.healthylifetips.Acatiny.NavDrawerActivity;
import com.obrevan.healthylifetips.R;
import com.obrevan.healthylifetips.data.AppConfig;
import com.obrevan.healthylifetips.models.ActionItem;
import com.obrevan.healthylifetips.models.Tip;

import java.util.List;

// RecyclerView adapter for topic list (cards + footer with share/rate/load)
public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast to NavDrawerActivity by both the card and the footer listeners.
     */
    private final Context context;
    /**
     * Kept by reference; the last element must be the ActionItem footer.
     */
    private final List<Object> items;

    public TopicAdapter(Context context, List<Object> items) {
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
        // For four items, positions 0 to 2 are cards and 3 is the footer. A single item at
        // position 0 stays a card and must be a Tip.
        if (position == 0 || position != items.size() - 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                TopicCardViewHolder cardViewHolder = (TopicCardViewHolder) holder;
                // The cast assumes that every entry but the last, or a lone entry, is a Tip.
                Tip tip = (Tip) items.get(position);
                cardViewHolder.captionView.setText(AppConfig.fromHtml(tip.Title));
                // Shows the tip's Id, unlike ActionAdapter, which shows Counter.
                cardViewHolder.numberView.setText(String.valueOf(tip.Id));
                // A new listener on every bind keeps recycled cards pointing at the tip they now
                // display.
                cardViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((NavDrawerActivity) context).onTipSelected(tip.Id);
                    }
                });
                break;
            default:
                TopicFooterViewHolder footerViewHolder = (TopicFooterViewHolder) holder;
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
                // Shares the card layout with ActionAdapter; any type other than 0 gets the footer
                // layout.
                return new TopicCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siahhk, parent, false));
            default:
                return new TopicFooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vdfwi, parent, false));
        }
    }

    public class TopicCardViewHolder extends RecyclerView.ViewHolder {
        private TextView captionView, numberView;
        private CardView cardView;

        TopicCardViewHolder(View itemView) {
            super(itemView);
            captionView = itemView.findViewById(R.id.txtCaption);
            numberView = itemView.findViewById(R.id.txtNumber);
            cardView = itemView.findViewById(R.id.card_view);
            captionView.setTypeface(AppConfig.captionTypeface);
            numberView.setTypeface(AppConfig.captionTypeface);
        }
    }

    public class TopicFooterViewHolder extends RecyclerView.ViewHolder {
        private TextView shareCaptionView, rateCaptionView, loadMoreView, loadMoreDescriptionView;

        TopicFooterViewHolder(View itemView) {
            super(itemView);
            // layVAD is made visible only when video ads are enabled and is never hidden here.
            LinearLayout adLayout = itemView.findViewById(R.id.layVAD);
            shareCaptionView = itemView.findViewById(R.id.txtShareCaption);
            rateCaptionView = itemView.findViewById(R.id.txtRateCaption);
            loadMoreView = itemView.findViewById(R.id.txtLoadMore);
            loadMoreDescriptionView = itemView.findViewById(R.id.txtLoadMoreDescription);

            loadMoreView.setTypeface(AppConfig.captionTypeface);
            loadMoreDescriptionView.setTypeface(AppConfig.textTypeface);
            // Every capital G in avd_caption becomes rewardCount, so "Unlock G tips" with a count
            // of 3 reads "Unlock 3 tips". The text is built once per holder, not per bind.
            loadMoreView.setText(context.getString(R.string.avd_caption).replace("G", String.valueOf(AppConfig.rewardCount)));

            shareCaptionView.setTypeface(AppConfig.captionTypeface);
            rateCaptionView.setTypeface(AppConfig.captionTypeface);

            if (!AppConfig.isVideoAdDisabled(context)) {
                adLayout.setVisibility(View.VISIBLE);
            }

            // Load more calls NavDrawerActivity.clearTipsWithAd.
            loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NavDrawerActivity) context).clearTipsWithAd();
                }
            });

            shareCaptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.shareApp(context);
                }
            });

            // Rate goes to NavDrawerActivity.openRateLink.
            rateCaptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NavDrawerActivity) context).openRateLink();
                }
            });
        }
    }
}
