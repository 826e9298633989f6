/*
 * Shows a list of notification entries (Datum) in a RecyclerView, followed by one extra "load
 * more" footer row. The adapter reports one more item than the list holds, and the last position
 * is treated as the footer in both view-type selection and binding. Normal rows get their time,
 * text, name and images from each entry's attributes. All tappable views share one click listener,
 * which is rebuilt on every bind. It finds the row through the holder stored in the view's tag
 * and, by view id, opens the post detail screen or the account screen, or asks
 * BWdailyBarkFeedActivity's handler for the next page.
 */
package com.calvavex.parse;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.BWdailyBarkAccountActivity;
import com.miritor.calvavex.BWdailyBarkFeedActivity;
import com.miritor.calvavex.BWdailyBarkPostDetailsActivity;
import com.miritor.calvavex.DailyBarkModels.Datum;
import com.miritor.calvavex.R;
import com.miritor.utility.global;
import com.parse.ParseImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FeedViewAdapter extends RecyclerView.Adapter<FeedViewAdapter.RecyclerViewHolder> {

    /**
     * Rows in display order; the second constructor stores the caller's list itself, so the
     * adapter sees any later changes the caller makes to it.
     */
    private List<Datum> notificationList;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Shared by every bound view; its handler holds no row data of its own and resolves the row at
     * click time from the view's tag.
     */
    private View.OnClickListener onClickListener;


    /**
     * Starts with an empty list, so only the footer is shown (item count 1).
     */
    public FeedViewAdapter(Context context) {
        this.context = context;
        notificationList = new ArrayList<>();
        layoutInflater = LayoutInflater.from(context);
    }

    public FeedViewAdapter(Context context, ArrayList<Datum> notificationListData) {
        this.context = context;
        notificationList = notificationListData;
        layoutInflater = LayoutInflater.from(context);


    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPES.Normal:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bw_dailybark_feed_cell, parent, false);
                break;
            case VIEW_TYPES.Footer:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bw_dailybark_loadmore_cell, parent, false);
                break;
            default:
                view = LayoutInflater.from((parent.getContext())).inflate(R.layout.bw_dailybark_feed_cell, parent, false);
                break;
        }
        return new RecyclerViewHolder(view);

    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer: with 5 entries, positions 0–4 are rows and position 5 is
        // the footer; an empty list still yields 1.
        return notificationList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position)) {
            return VIEW_TYPES.Footer;
        }

        return VIEW_TYPES.Normal;
    }

    /**
     * The footer's position equals the list size, because row positions run from 0 to size - 1.
     */
    private boolean isPositionFooter(int position) {
        return notificationList.size() == position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {


        // Same test as isPositionFooter, so rows and the footer are bound in separate branches.
        if (position != notificationList.size()) {

            Datum currentObj = notificationList.get(position);

            if (currentObj.getAttributes() != null) {


                try {
                    // The time string is parsed as UTC, printed in the device zone and then parsed
                    // again in the device zone, which gives back the same instant. For example,
                    // hour 10 in UTC becomes hour 12 in a UTC+2 zone and is read back as 12 local
                    // time. A null or malformed value ends in the catch block and blanks the
                    // label.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

                    if (currentObj.getAttributes().getcreated_at() != null && !TextUtils.isEmpty(currentObj.getAttributes().getcreated_at())) {
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    Date date = dateFormat.parse(currentObj.getAttributes().getcreated_at());
                    dateFormat.setTimeZone(TimeZone.getDefault());
                    String formattedDate = dateFormat.format(date);
                    dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

                    // The ".SSS" pattern keeps milliseconds through the round trip, so the Date
                    // passed to getDifferenceTime matches the parsed original.
                    holder.timestampLabel.setText(global.getDifferenceTime(dateFormat.parse(formattedDate), context));

                } catch (Exception e) {
                    e.printStackTrace();
                    holder.timestampLabel.setText("");
                }




                // Unknown or empty types leave textFeed untouched, so a recycled row can keep the
                // text of the entry it showed before.
                if (currentObj.getAttributes().getNotification_type() != null && !TextUtils.isEmpty(currentObj.getAttributes().getNotification_type())) {
                    String obj = currentObj.getAttributes().getNotification_type();

                    switch (obj) {

                        case "unlike":
                            holder.textFeed.setText(context.getResources().getString(R.string.notification_unlike));
                            break;
                        case "follow":
                            holder.textFeed.setText(context.getResources().getString(R.string.notification_follow));
                            break;
                        case "comment":
                            holder.textFeed.setText(context.getResources().getString(R.string.notification_comment));
                            break;
                        case "like":
                            holder.textFeed.setText(context.getResources().getString(R.string.db_activity_like));
                            break;

                        case "reply":
                            holder.textFeed.setText(context.getResources().getString(R.string.notification_reply));
                            break;
                        default:
                            break;
                    }
                }


                // The dog name is preferred, with the plain name as fallback; if both are empty,
                // the label keeps any text left by recycling.
                if (currentObj.getAttributes().getdog_name() != null && !TextUtils.isEmpty(currentObj.getAttributes().getdog_name())) {
                    holder.usernameView.setText(notificationList.get(position).getAttributes().getdog_name());
                } else {
                    if (currentObj.getAttributes().getName() != null && !TextUtils.isEmpty(currentObj.getAttributes().getName())) {
                        holder.usernameView.setText(notificationList.get(position).getAttributes()
                                .getName());
                    }


                }

                // Images load only for non-empty URLs; otherwise the avatar keeps whatever image it
                // already shows and the post image goes back to its placeholder.
                if (currentObj.getAttributes().getdog_thumbnail() != null && !TextUtils.isEmpty(currentObj.getAttributes().getdog_thumbnail())) {

                    Picasso.get().load(currentObj.getAttributes().getdog_thumbnail())
                            .placeholder(R.drawable.avatar_placeholder_big)
                            .error(R.drawable.avatar_placeholder_big)
                            .fit()
                            .into(holder.fbPhotoView);


                }

                if (currentObj.getAttributes().getPost_thumbnail() != null && !TextUtils.isEmpty(currentObj.getAttributes().getPost_thumbnail())) {

                    Picasso.get().load(currentObj.getAttributes().getPost_thumbnail())
                            .placeholder(R.drawable.avatar_placeholder_big)
                            .error(R.drawable.avatar_placeholder_big)
                            .fit()
                            .into(holder.activityImageView);


                } else {
                    // Cancelling first stops a pending load from an earlier binding of this
                    // recycled view from replacing the placeholder set next.
                    Picasso.get().cancelRequest(holder.activityImageView);
                    holder.activityImageView.setImageResource(R.drawable.placeholder_image);
                }

            }

            // Rebuilding here swaps the single shared listener; earlier bound views keep their old
            // instance, which behaves the same way.
            initOnClickListener();

            holder.fbPhotoView.setOnClickListener(onClickListener);
            // The tag gives onClick the holder, and through it the adapter position at the moment
            // of the tap.
            holder.fbPhotoView.setTag(holder);

            holder.textFeed.setOnClickListener(onClickListener);
            holder.textFeed.setTag(holder);

            holder.fbPhotoView.setTag(holder);

            holder.activityImageView.setOnClickListener(onClickListener);
            holder.activityImageView.setTag(holder);

        } else {
            // Footer branch: the styled load-more bar gets the shared listener and is hidden once
            // the handler reports the last page.
            Log.e("footer", "yes");
            holder.viewLoadMore.setBackgroundColor(context.getResources().getColor(R.color.dailybark_darktext));
            holder.txtLoadMore.setText(context.getString(R.string.db_loadmore_post));
            holder.txtLoadMore.setTextColor(context.getResources().getColor(R.color.white));
            initOnClickListener();
            holder.viewLoadMore.setOnClickListener(onClickListener);
            holder.viewLoadMore.setTag(holder);


            // If no handler exists, the bar stays visible.
            if (BWdailyBarkFeedActivity.defaultHandler() != null && BWdailyBarkFeedActivity.defaultHandler().isLastPage) {
                holder.viewLoadMore.setVisibility(View.GONE);

            } else {
                holder.viewLoadMore.setVisibility(View.VISIBLE);

            }


        }


    }

    /**
     * Builds the listener that routes clicks by view id; views with other ids fall through the
     * switch and do nothing.
     */
    private void initOnClickListener() {
        onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                RecyclerViewHolder holder = (RecyclerViewHolder) v.getTag();
                // Read at click time rather than at bind time, so the position follows rows that
                // have moved since binding.
                int position = holder.getAdapterPosition();
                switch (v.getId()) {
                    // Taps on the post image or the notification text both open the post detail
                    // screen, passing the post id, name, like and comment counts, thumbnail, text
                    // and liked flag as extras.
                    case R.id.activityImageView:
                    case R.id.textFeed:

                        Intent intent = new Intent(context, BWdailyBarkPostDetailsActivity.class);

                        // "" + value turns a null into the text "null" in the String extras.
                        intent.putExtra("postID", "" + notificationList.get(position).getAttributes().getDaily_bark_post_id());
                        intent.putExtra("name", ("" + notificationList.get(position).getAttributes().getDog_name()));
                        intent.putExtra("likesCounter", (int) notificationList.get(position).getAttributes().getdaily_bark_likes_count());
                        intent.putExtra("thumbnail", notificationList.get(position).getAttributes().getdog_thumbnail());
                        intent.putExtra("commentMsg", notificationList.get(position).getAttributes().getText());
                        intent.putExtra("commentCount", notificationList.get(position).getAttributes().getdaily_bark_comments_count());
                        intent.putExtra("isLiked", (boolean) notificationList.get(position).getAttributes().getLiked());


                        context.startActivity(intent);


                        break;

                    // user_thumbnail is the id of fbPhotoView; it opens the account screen with
                    // the dog id under User.OBJECT_ID_KEY, plus the thumbnail and dog name.
                    case R.id.user_thumbnail:


                        Intent acIntent = new Intent(context, BWdailyBarkAccountActivity.class);

                        acIntent.putExtra(User.OBJECT_ID_KEY, "" + notificationList.get(position).getAttributes().getdog_id());
                        acIntent.putExtra("thumbnail", notificationList.get(position).getAttributes().getdog_thumbnail());
                        acIntent.putExtra("dog_name", notificationList.get(position).getAttributes().getdog_name());
                        context.startActivity(acIntent);


                        break;

                    // The footer asks for the next page, appended below the rows already shown.
                    case R.id.viewLoadMore:
                        // Records the index of the first row the next page will occupy, then
                        // requests the following page. For example, 20 rows shown from page 1
                        // gives listClickedPos 20 and a request for page 2.
                        BWdailyBarkFeedActivity.defaultHandler().listClickedPos = notificationList.size();
                        BWdailyBarkFeedActivity.defaultHandler().resetData(BWdailyBarkFeedActivity.defaultHandler().currentPage + 1, true);
                        break;
                }


            }
        };
    }


    /**
     * The two values only need to differ from each other; getItemViewType returns them and
     * onCreateViewHolder switches on them.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    // VIEW HOLDER
    class RecyclerViewHolder extends RecyclerView.ViewHolder {


        /**
         * Both row and footer view references live in one holder; only those present in the
         * inflated layout are non-null.
         */
        private ParseImageView fbPhotoView, activityImageView;
        private TextView usernameView;
        private TextView timestampLabel, textFeed, txtLoadMore;
        private RelativeLayout viewLoadMore;


        /**
         * Looks up every id regardless of view type, so one holder class serves both layouts.
         */
        RecyclerViewHolder(View itemView) {

            super(itemView);
            fbPhotoView = itemView.findViewById(R.id.user_thumbnail);
            usernameView = itemView.findViewById(R.id.user_name);
            timestampLabel = itemView.findViewById(R.id.timestampLabel);
            activityImageView = itemView.findViewById(R.id.activityImageView);
            textFeed = itemView.findViewById(R.id.textFeed);
            viewLoadMore = (RelativeLayout) itemView.findViewById(R.id.viewLoadMore);
            txtLoadMore = itemView.findViewById(R.id.txtLoadMore);


        }
    }


}
