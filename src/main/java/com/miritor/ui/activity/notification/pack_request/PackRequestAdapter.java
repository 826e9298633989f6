/*
 * Feeds a RecyclerView a list of BWdog requests, one row each with name, avatar, a status text
 * built from the request time, and two buttons that hand the tapped view to the fragment's
 * listener. When the list size is a multiple of 30 and setLastPage has not marked the end, one
 * extra footer row is appended. Its holder is kept so hideSpinner can later hide that footer's
 * progress bar. The list passed to the constructor is kept by reference and changed in place by
 * setItems and removeRequest, each of which then calls notifyDataSetChanged.
 */
package com.miritor.ui.activity.notification.pack_request;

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
import androidx.recyclerview.widget.RecyclerView;

import com.calvavex.parse.ParseSquareImageView;
import com.miritor.calvavex.BWdog;
import com.miritor.calvavex.BWdailyBarkOtherProfileActivity;
import com.miritor.calvavex.R;
import com.miritor.ui.adapter.base_date_adapter.BaseDateAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class PackRequestAdapter extends BaseDateAdapter<PackRequestAdapter.RecyclerViewHolder> {

    private List<BWdog> requests;
    private RecyclerViewHolder holderProgress;
    private int layoutResourceId;
    private boolean isLastPage = false;

    /**
     * Set only by the three-argument constructor; both button click handlers call it.
     */
    private PackRequestFragment.ActionPackRequest listener;

    public PackRequestAdapter(Context context, List<BWdog> requests) {
        this.context = context;
        this.requests = requests;
    }

    public PackRequestAdapter(Context context, List<BWdog> requests, PackRequestFragment.ActionPackRequest listener) {
        this.listener = listener;
        this.context = context;
        this.requests = requests;
    }


    public int getCount() {
        return requests.size();
    }

    public Object getItem(int position) {
        return requests.get(position);
    }

    /**
     * The adapter position serves as the id, so an item's id shifts when earlier items are
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @NonNull
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPES.Normal:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pack, parent, false);
                break;
            case VIEW_TYPES.Footer:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bw_dailybark_progress_cell_black, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pack, parent, false);
        }
        return new RecyclerViewHolder(view, viewType);
    }

    @Override
    protected String getYesterdayName() {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // When the bound view has a progress bar, it stays invisible at position 0, which with the
        // footer rule means an empty list.
        if (holder.progress != null) {
            if (position == 0) {
                holder.progress.setVisibility(View.INVISIBLE);
            } else {
                holder.progress.setVisibility(View.VISIBLE);
            }
        }
        // Only the footer position equals the list size; every lower position binds a request.
        if (position != requests.size()) {
            final BWdog request = (BWdog) getItem(position);
            holder.name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Light.ttf"));
            holder.status.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Light.ttf"));

            if (request.getImage() != null && !request.getImage().isEmpty()) {
                Glide.with(context)
                        .load(request.getImage())
                        .override(96, 96)
                        .thumbnail(0.1f)
                        .placeholder(R.drawable.avatar_placeholder)
                        .error(R.drawable.avatar_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.image);
            } else {
                // Clearing first cancels any Glide load still pending for a recycled holder, so an
                // older avatar cannot land over the placeholder.
                Glide.with(context).clear(holder.image);
                holder.image.setImageResource(R.drawable.avatar_placeholder);
            }
            holder.name.setText(request.getName());
            // The request id is stored as the view tag so the listener can tell which request a
            // button belongs to from the view alone.
            holder.btnBarkBack.setTag(request.getId());
            holder.btnBarkClose.setTag(request.getId());
            holder.status.setText(getDate(request.getTime()));
            holder.btnBarkBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.confirmAction(v);
                }
            });
            holder.btnBarkClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.notnowAction(v);
                }
            });

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String PACKAGE_NAME = context.getPackageName();
                    Intent intent = new Intent(context, BWdailyBarkOtherProfileActivity.class);
                    intent.putExtra(PACKAGE_NAME + ".dogid", request.getDogid());
                    context.startActivity(intent);
                }
            });
        } else {
            // Remembered so hideSpinner can reach the footer after binding.
            this.holderProgress = holder;
        }
    }

    /**
     * Both branches clear the shared list first; an empty input leaves the adapter with no request
     * rows.
     */
    public void setItems(@NonNull List<BWdog> list) {
        if (!list.isEmpty()) {
            requests.clear();
            requests.addAll(list);
            notifyDataSetChanged();
        } else {
            requests.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first request whose id matches, and nothing when none does; breaking right
     * after remove stops the for-each iterator from running on a list it no longer matches.
     */
    public void removeRequest(String id) {
        for (BWdog request : requests) {
            if (request.getId().equals(id)) {
                requests.remove(request);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Does nothing until a footer has been bound, since holderProgress is set only then.
     */
    public void hideSpinner() {
        if (holderProgress != null) {
            holderProgress.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 30 requests give 31 rows with the footer at position 30, 45 give 45 rows,
        // and an empty list that is not the last page gives one footer row.
        return requests.size() % 30 == 0 && !isLastPage ? requests.size() + 1 : requests.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (requests.size() == position) {
            return VIEW_TYPES.Footer;
        } else {
            return VIEW_TYPES.Normal;
        }
    }

    /**
     * Does not notify the RecyclerView; the new value only affects the next getItemCount call.
     */
    public void setLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;
        ParseSquareImageView btnBarkBack, btnBarkClose;
        TextView status;
        ProgressBar progress;

        public RecyclerViewHolder(View view, int viewType) {
            super(view);
            name = view.findViewById(R.id.txtDogName);
            image = view.findViewById(R.id.dogImageView);
            btnBarkBack = view.findViewById(R.id.btnBarkBack);
            btnBarkClose = view.findViewById(R.id.btnBarkClose);
            status = view.findViewById(R.id.status);
            progress = view.findViewById(R.id.pbLoading);
        }

    }

    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

}
