/*
 * Feeds a RecyclerView with like and comment notifications held as Datum items. Each item's dog or
 * user name, optional prefix, relative date, text, unread marker and two thumbnails are bound into
 * a feed cell. Items enter only through addItems and leave only through clear, and each call
 * redraws the whole list; the holder reads the same list by adapter position when clicked. Rows
 * whose item has no attributes or no usable name are collapsed to zero size rather than removed,
 * so positions still match the list. Clicking the dog thumbnail opens the account screen, while
 * clicking the text or post image marks the item read and opens the post details.
 */
package com.miritor.ui.activity.notification.likes_comments_page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvavex.parse.User;
import com.miritor.calvavex.BWdailyBarkAccountActivity;
import com.miritor.calvavex.BWdailyBarkPostDetailsActivity;
import com.miritor.calvavex.DailyBarkModels.Datum;
import com.miritor.calvavex.R;
import com.miritor.ui.adapter.base_date_adapter.BaseDateAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.parse.ParseImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Date labels come from the inherited getDate and getYesterdayName, and the inherited context
 * field is used for resources, fonts, Glide and starting activities.
 */
public class LikesCommentsAdapter extends BaseDateAdapter<LikesCommentsAdapter.RecyclerViewHolder> {


    /**
     * Backing list shared by binding, counts, ids and click handling; RecyclerView positions are
     * indices into it.
     */
    private List<Datum> notificationList;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and the
     * holder constructor.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    /**
     * Stores the context before any items exist; the list starts empty and is filled only by
     * addItems.
     */
    public LikesCommentsAdapter(Context con) {
        this.context = con;
        notificationList = new ArrayList<>();
        for (Datum datum : notificationList) {
            Glide.with(con)
                    .load(datum.getAttributes().getdog_thumbnail())
                    .preload(96, 96);
        }
    }

    /**
     * Supplies the base adapter's label for yesterday's dates, taken from the string resource with
     * its first letter capitalized by the inherited helper.
     */
    @Override
    protected String getYesterdayName() {
        return capitalizeFirstLetter(context.getResources().getString(R.string.yesterday_name));
    }

    /**
     * Both clear and addItems signal a full data change, so every visible row rebinds and no
     * per-item animations run.
     */
    public void clear() {
        notificationList.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<Datum> list) {
        notificationList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LikesCommentsAdapter.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView;
        // Normal and any unknown type both get the feed cell; only Footer gets the progress cell,
        // and its holder receives no click listeners.
        switch (viewType) {
            case VIEW_TYPES.Normal:
                rootView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bw_dailybark_feed_cell, parent, false);
                break;
            case VIEW_TYPES.Footer:
                rootView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bw_dailybark_progress_cell_black, parent, false);
                break;
            default:
                rootView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bw_dailybark_feed_cell, parent, false);
                break;
        }
        return new LikesCommentsAdapter.RecyclerViewHolder(rootView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull LikesCommentsAdapter.RecyclerViewHolder holder, int position) {
        // A recycled holder may have been collapsed by an earlier bind, so it is restored to full
        // width and wrapped height before anything else.
        holder.setVisible(true);
        // The index equal to the list size is the footer position and binds no data.
        if (position != notificationList.size()) {
            // The light font is loaded from assets on every bind and applied to all four text
            // views.
            holder.usernameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Light.ttf"));
            holder.usernamePrefixView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Light.ttf"));
            holder.timestampLabel.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Light.ttf"));
            holder.textFeed.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Light.ttf"));

            Datum datum = notificationList.get(position);
            if (datum.getAttributes() != null) {

                // The name falls back from dog name to plain name. With neither, the row is
                // collapsed and the rest of the binding is skipped, so the hidden views keep
                // whatever the previous item set.
                if (datum.getAttributes().getdog_name() != null && !TextUtils.isEmpty(datum.getAttributes().getdog_name())) {
                    holder.usernameView.setText(notificationList.get(position).getAttributes().getdog_name());
                } else {
                    if (datum.getAttributes().getName() != null && !TextUtils.isEmpty(datum.getAttributes().getName())) {
                        holder.usernameView.setText(datum.getAttributes().getName());
                    } else {
                        holder.setVisible(false);
                        return;
                    }
                }

                // The prefix view is removed from layout when empty, so a blank view does not
                // offset the name.
                if (datum.getAttributes().getDog_name_prefix() != null && !TextUtils.isEmpty(datum.getAttributes().getDog_name_prefix())) {
                    String namePrefix = datum.getAttributes().getDog_name_prefix();

                    holder.usernamePrefixView.setText(namePrefix);
                    holder.usernamePrefixView.setVisibility(View.VISIBLE);
                } else {
                    holder.usernamePrefixView.setText("");
                    holder.usernamePrefixView.setVisibility(View.GONE);
                }

                // getDate from the base adapter formats the raw created_at string; any exception
                // leaves the label empty instead of failing the bind.
                if (datum.getAttributes().getcreated_at() != null && !TextUtils.isEmpty(datum.getAttributes().getcreated_at())) {
                    try {
                        String timestampString = getDate(datum.getAttributes().getcreated_at());
                        holder.timestampLabel.setText(timestampString);
                    } catch (Exception e) {
                        holder.timestampLabel.setText("");
                        e.printStackTrace();
                    }
                } else {
                    holder.timestampLabel.setText("");
                }

                if (datum.getAttributes().getText() != null) {
                    holder.textFeed.setText(datum.getAttributes().getText());
                } else {
                    holder.textFeed.setText("");
                }

                // Unread marker, hidden once the notification has been read
                holder.view.setVisibility(datum.getAttributes().isRead() ? View.GONE : View.VISIBLE);

                // Loads the dog avatar at 96 by 96, first showing a tenth-size thumbnail request
                // and the placeholder, and caches both source and transformed images on disk.
                // Without a URL, any pending load is cleared and the drawable removed so a
                // recycled row does not keep the previous avatar.
                if (datum.getAttributes().getdog_thumbnail() != null && !datum.getAttributes().getdog_thumbnail().isEmpty()) {
                    Glide.with(context)
                            .load(datum.getAttributes().getdog_thumbnail())
                            .override(96, 96)
                            .thumbnail(0.1f)
                            .placeholder(R.drawable.avatar_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.fbPhotoView);
                } else {
                    Glide.with(context).clear(holder.fbPhotoView);
                    holder.fbPhotoView.setImageDrawable(null);
                }

                // The post image is shown only when a post thumbnail exists; otherwise it takes no
                // space.
                if (datum.getAttributes().getPost_thumbnail() != null && !TextUtils.isEmpty(datum.getAttributes().getPost_thumbnail())) {
                    holder.activityImageView.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(datum.getAttributes().getPost_thumbnail())
                            .override(96, 96)
                            .thumbnail(0.1f)
                            .placeholder(R.drawable.avatar_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.activityImageView);
                } else {
                    holder.activityImageView.setVisibility(View.GONE);
                }
            } else {
                // Without attributes there is nothing to show, so the row is collapsed like one
                // with no name.
                holder.setVisible(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    /**
     * Parses the item's string id; a null or non-numeric id makes Long.parseLong throw
     * NumberFormatException.
     */
    @Override
    public long getItemId(int position) {
        return Long.parseLong(notificationList.get(position).getId());
    }


    /**
     * Returns Footer only for the index one past the last item; every list index is Normal.
     */
    @Override
    public int getItemViewType(int position) {
        if (notificationList.size() == position)
            return VIEW_TYPES.Footer;

        return VIEW_TYPES.Normal;
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private ImageView fbPhotoView;
        private TextView usernameView;
        private TextView usernamePrefixView;
        private TextView timestampLabel;
        private ParseImageView activityImageView;
        private TextView textFeed;
        private View view;

        RecyclerViewHolder(View itemView, int viewType) {
            super(itemView);
            fbPhotoView = itemView.findViewById(R.id.user_thumbnail);
            usernameView = itemView.findViewById(R.id.user_name);
            usernamePrefixView = itemView.findViewById(R.id.user_name_prefix);
            timestampLabel = itemView.findViewById(R.id.timestampLabel);
            activityImageView = itemView.findViewById(R.id.activityImageView);
            textFeed = itemView.findViewById(R.id.textFeed);
            view = itemView.findViewById(R.id.readView);
            // Field initializers, including itemClickListener, run right after super, so the
            // listener is already set here. Only Normal rows get listeners, on the avatar, text
            // and post image.
            if(viewType == VIEW_TYPES.Normal) {
                fbPhotoView.setOnClickListener(itemClickListener);
                textFeed.setOnClickListener(itemClickListener);
                activityImageView.setOnClickListener(itemClickListener);
            }
        }

        /**
         * Collapses by giving the row zero-size layout params as well as hiding it, so the slot
         * takes no space while keeping its adapter position; true restores match-width,
         * wrap-height params.
         */
        public void setVisible(boolean visible){
            if(visible){
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView.setVisibility(View.VISIBLE);
            }else{
                itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                itemView.setVisibility(View.GONE);
            }
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the item was removed or the list is mid-update, so the click
                // is dropped instead of indexing the list.
                int adapterPosition = getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                int id = v.getId();

                // Only the avatar's id reaches the inner branch, since just these three views
                // carry this listener.
                if (id != R.id.activityImageView && id != R.id.textFeed) {
                    if (id == R.id.user_thumbnail) {
                        Intent intent = new Intent(context, BWdailyBarkAccountActivity.class);
                        // String concatenation turns the id into text, so a null value becomes the
                        // string null.
                        intent.putExtra(User.OBJECT_ID_KEY, "" + notificationList.get(adapterPosition).getAttributes().getdog_id());
                        intent.putExtra("thumbnail", notificationList.get(adapterPosition).getAttributes().getdog_thumbnail());
                        intent.putExtra("dog_name", notificationList.get(adapterPosition).getAttributes().getdog_name());
                        context.startActivity(intent);
                    }
                } else {
                    // Marks the item read in the list and rebinds just that row, so the unread
                    // marker hides before the details screen opens.
                    notificationList.get(adapterPosition).getAttributes().setRead(true);
                    notifyItemChanged(adapterPosition);

                    Intent intent1 = new Intent(context, BWdailyBarkPostDetailsActivity.class);
                    intent1.putExtra("postID", "" + notificationList.get(adapterPosition).getAttributes().getDaily_bark_post_id());
                    intent1.putExtra("name", "" + notificationList.get(adapterPosition).getAttributes().getDog_name());
                    // The likes count is narrowed to int and the liked flag cast to boolean for
                    // the extras.
                    intent1.putExtra("likesCounter", (int) notificationList.get(adapterPosition).getAttributes().getdaily_bark_likes_count());
                    intent1.putExtra("thumbnail", notificationList.get(adapterPosition).getAttributes().getdog_thumbnail());
                    intent1.putExtra("commentMsg", notificationList.get(adapterPosition).getAttributes().getText());
                    intent1.putExtra("commentCount", notificationList.get(adapterPosition).getAttributes().getdaily_bark_comments_count());
                    intent1.putExtra("isLiked", (boolean) notificationList.get(adapterPosition).getAttributes().getLiked());
                    context.startActivity(intent1);
                }
            }
        };

    }

}
