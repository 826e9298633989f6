/*
 * Adapter for a list of dogs that barked. Each row shows a name, a date formatted by
 * BaseDateAdapter.getDate, an avatar loaded with Glide, and back and close buttons that report to
 * an ActionBark listener. When the list size is a multiple of 30 and the owner has not marked the
 * last page, one extra footer row with a progress spinner follows the data rows. The holder last
 * bound to that footer is kept so that hideSpinner can hide its spinner. Tapping an avatar opens
 * that dog's profile with a bark-request flag.
 */
package com.miritor.ui.activity.notification.bark_page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvavex.parse.ParseSquareImageView;
import com.miritor.calvavex.BWdog;
import com.miritor.calvavex.BWdailyBarkOtherProfileActivity;
import com.miritor.calvavex.R;
import com.miritor.ui.adapter.base_date_adapter.BaseDateAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class BarkAdapter extends BaseDateAdapter<BarkAdapter.RecyclerViewHolder> {
    private BarkPageFragment.ActionBark listener;

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    private List<BWdog> barks;
    private int layoutResourceId;
    private boolean isLastPage = false;
    /**
     * The footer holder from the most recent footer bind. It is null until a footer has been
     * bound.
     */
    private RecyclerViewHolder holderProgress;

    public BarkAdapter(Context context, int layoutResourceId, List<BWdog> barks, BarkPageFragment.ActionBark listener) {
        this.context = context;
        this.barks = barks;
        this.layoutResourceId = layoutResourceId;
        this.listener = listener;
    }

    public BarkAdapter(Context context, List<BWdog> barks, BarkPageFragment.ActionBark listener) {
        this.listener = listener;
        this.context = context;
        this.barks = barks;
    }

    public BarkAdapter(FragmentActivity context, List<BWdog> list) {
        this.context = context;
        this.barks = list;
        layoutResourceId = layoutResourceId;
    }

    public Object getItem(int position) {
        return barks.get(position);
    }

    /**
     * Only the first dog with a matching id is removed. The break stops the for-each there, since
     * going on after remove would risk a ConcurrentModificationException.
     */
    public void removeBark(String dogId){
        for (BWdog dog:barks) {
            if(dog.getDogid().equals(dogId)){
                barks.remove(dog);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Both branches clear the backing list first, so an empty input empties the adapter. The input
     * must not be null.
     */
    public void setItems(@NonNull List<BWdog> items){
        if(!items.isEmpty()){
            barks.clear();
            barks.addAll(items);
            notifyDataSetChanged();
        }else {
            barks.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Row counts work out as follows. 60 dogs give 61 rows (footer at 60), 45 give 45, and an
     * empty list gives 1, which is just the footer.
     */
    @Override
    public int getItemCount() {

        // a full page of 30 means more may follow, so a footer row is added
        if (barks.size() % 30 == 0 && !isLastPage) {
            return barks.size() + 1;
        } else {
            return barks.size();
        }
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    /**
     * Only the position just past the last dog, which exists only when getItemCount added it, is
     * the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (barks.size() == position) {
            return VIEW_TYPES.Footer;
        } else {
            return VIEW_TYPES.Normal;
        }
    }

    @Override
    @NonNull
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // Any unknown view type falls through to the normal bark row.
        switch (viewType) {
            default:
            case VIEW_TYPES.Normal:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_bark, parent, false);
                break;
            case VIEW_TYPES.Footer:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bw_dailybark_progress_cell_black, parent, false);
                break;
        }
        return new RecyclerViewHolder(view, viewType);
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;
        ParseSquareImageView btnBarkBack;
        ParseSquareImageView btnBarkClose;
        TextView status;
        ProgressBar progress;

        /**
         * findViewById returns null for any id the inflated layout lacks. Which fields are set
         * therefore depends on the view type, and progress is null-checked when binding.
         */
        public RecyclerViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            name = itemView.findViewById(R.id.txtDogName);
            image = itemView.findViewById(R.id.dogImageView);
            btnBarkBack = itemView.findViewById(R.id.btnBarkBack);
            btnBarkClose = itemView.findViewById(R.id.btnBarkClose);
            status = itemView.findViewById(R.id.status);
            progress = itemView.findViewById(R.id.pbLoading);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        // The spinner is hidden at position 0. With an empty list that position is the footer, so
        // no spinner spins over an empty page.
        if (holder.progress != null && position == 0) {
            holder.progress.setVisibility(View.INVISIBLE);
        } else if (holder.progress != null) {
            holder.progress.setVisibility(View.VISIBLE);
        }
        // Data rows are bound in full. The footer branch only records its holder.
        if (position != barks.size()) {
            BWdog bark = (BWdog) getItem(position);

            holder.name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Light.ttf"));
            holder.status.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Light.ttf"));

            holder.status.setText(getDate(bark.getTime()));


            // With no image URL, the Glide request on the recycled view is cleared before the
            // placeholder is set. Otherwise an earlier load could still land on this row.
            if ((bark.getImage() != null) && !bark.getImage().isEmpty()) {
                Glide.with(context).load(bark.getImage())
                        .override(96, 96)
                        .thumbnail(0.1f)
                        .placeholder(R.drawable.avatar_placeholder)
                        .error(R.drawable.avatar_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.image);
            } else {
                Glide.with(context).clear(holder.image);
                holder.image.setImageResource(R.drawable.avatar_placeholder);
            }

            holder.name.setText(bark.getName());
            // Both buttons carry the dog id as a tag. Their click handlers pass the captured BWdog
            // to the listener.
            holder.btnBarkBack.setTag(bark.getDogid());
            holder.btnBarkClose.setTag(bark.getDogid());

            holder.btnBarkBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.barkBack(bark);
                    }
                }
            });

            holder.btnBarkClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.closeBark(bark);
                    }
                }
            });

            // The profile screen gets the id under the package name plus ".dogid", together with
            // hasBarkRequest set to true.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String packageName = context.getPackageName();
                    Intent i = new Intent(context, BWdailyBarkOtherProfileActivity.class);
                    i.putExtra(packageName + ".dogid", bark.getDogid());
                    i.putExtra("hasBarkRequest", true);
                    context.startActivity(i);
                }
            });

        } else {
            holderProgress = holder;
        }

    }

    /**
     * Only the most recently bound footer is affected. If no footer has been bound yet, nothing
     * happens.
     */
    public void hideSpinner() {
        if (holderProgress != null) {
            holderProgress.progress.setVisibility(View.GONE);
        }

    }

    @Override
    protected String getYesterdayName() {
        return null;
    }
}
