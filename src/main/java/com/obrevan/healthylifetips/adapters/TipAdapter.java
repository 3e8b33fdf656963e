/*
 * Backs the category list. items holds CategoryItem objects followed by one ActionItem footer, and
 * getItemViewType maps them to view type 0 (card) or 1 (footer). onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder casts both the holder and the item to the types that view
 * type implies, so any other ordering of items throws ClassCastException. Card taps and the
 * footer's rate caption call back into MainActivity, which the context must be.
 */
package com.obrevan.healthylifetips.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.healthylifetips.Acatiny.MainActivity;
import com.obrevan.healthylifetips.R;
import com.obrevan.healthylifetips.data.AppConfig;
import com.obrevan.healthylifetips.models.ActionItem;
import com.obrevan.healthylifetips.models.CategoryItem;

import java.util.List;

// RecyclerView adapter for the category list (category cards + footer with share/rate)
public class TipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for resource lookups and cast to MainActivity in click handlers.
     */
    private final Context context;
    /**
     * Held by reference, so changes the caller makes to the list appear once the adapter is
     * notified.
     */
    private final List<Object> items;

    public TipAdapter(Context context, List<Object> items) {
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
        // With 5 items, positions 0 to 3 return 0 and position 4 returns 1. With a single item,
        // position 0 returns 0, so that item is bound as a CategoryItem.
        if (position == 0 || position != items.size() - 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                CardViewHolder cardViewHolder = (CardViewHolder) holder;
                CategoryItem categoryItem = (CategoryItem) items.get(position);
                cardViewHolder.captionView.setText(AppConfig.fromHtml(categoryItem.Title));
                // Image is a drawable resource name resolved at each bind; a name with no match
                // gives id 0.
                int resId = context.getResources().getIdentifier(categoryItem.Image, "drawable", context.getPackageName());
                cardViewHolder.imageView.setImageResource(resId);

                // A new listener is set on every bind so a recycled card opens the category it now
                // shows.
                cardViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).openCategoryWithAd(categoryItem.CId, categoryItem.Title);
                    }
                });
                break;
            default:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                ActionItem actionItem = (ActionItem) items.get(position);
                // Only the caption texts come from the ActionItem; the footer's click handlers are
                // fixed in FooterViewHolder.
                footerViewHolder.shareCaptionView.setText(actionItem.ShareApp);
                footerViewHolder.rateCaptionView.setText(actionItem.RateApp);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets the footer layout.
        switch (viewType) {
            case 0:
                return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siahhkcc, parent, false));
            default:
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vdfwi, parent, false));
        }
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView captionView;
        private TextView numberView;
        private ImageView imageView;
        private CardView cardView;

        CardViewHolder(View itemView) {
            super(itemView);
            captionView = itemView.findViewById(R.id.txtCaption);
            imageView = itemView.findViewById(R.id.imgCategory);
            numberView = itemView.findViewById(R.id.txtNumber);
            cardView = itemView.findViewById(R.id.card_view);

            // This holder always shows the image and hides the number view, unlike the tip lists,
            // which show a number.
            captionView.setTypeface(AppConfig.captionTypeface);
            imageView.setVisibility(View.VISIBLE);
            numberView.setVisibility(View.GONE);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView shareCaptionView;
        private TextView rateCaptionView;

        FooterViewHolder(View itemView) {
            super(itemView);
            shareCaptionView = itemView.findViewById(R.id.txtShareCaption);
            rateCaptionView = itemView.findViewById(R.id.txtRateCaption);

            shareCaptionView.setTypeface(AppConfig.captionTypeface);
            rateCaptionView.setTypeface(AppConfig.captionTypeface);

            // Set once at construction because these actions do not depend on the bound item.
            shareCaptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.shareApp(context);
                }
            });

            rateCaptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).openStoreLink();
                }
            });
        }
    }
}
