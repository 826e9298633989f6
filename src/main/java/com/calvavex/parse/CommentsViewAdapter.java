/*
 * Feeds a RecyclerView that shows one post with its comments. Position 0 is a header filled from
 * BWdailyBarkPostDetailsActivity.defaultHandler(), positions 1 to n show includeList at index
 * position - 1, and an optional trailing row at n + 1 asks the activity for the next page of 30
 * when it is bound. Clicks and long clicks go through two shared listener objects that find their
 * row again from the view's tag. Tapping like updates the counts at once, registers mReceiver and
 * starts BackgroundServiceAPI after a delay; the receiver adjusts the global counts from each
 * broadcast and unregisters once broadcasts match taps. Long-pressing one's own comment asks for
 * confirmation, sends a Volley DELETE and removes the row only on success.
 */
package com.calvavex.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.BWdailyBarkAccountActivity;
import com.miritor.calvavex.BWdailyBarkHashtagActivity;
import com.miritor.calvavex.BWdailyBarkLikersActivity;
import com.miritor.calvavex.BWdailyBarkPostDetailsActivity;
import com.miritor.calvavex.BackgroundServiceAPI;
import com.miritor.calvavex.DailyBarkModels.Datum;
import com.miritor.calvavex.DailyBarkModels.NewsFeedModel;
import com.miritor.calvavex.R;
import com.miritor.utility.HashTagHelper;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.ProgressDialog;
import com.miritor.utility.SquareButton;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;
import com.parse.ParseImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CommentsViewAdapter extends RecyclerView.Adapter<CommentsViewAdapter.CommentsViewHolder> {
    private Context context;
    private int page = 2;
    /**
     * Comment rows. Index i is drawn at adapter position i + 1 because position 0 is the header.
     * Entries may be null, and both binding and getItemViewType test for that before reading them.
     */
    private ArrayList<Datum> includeList;
    private boolean isLastPage;
    /**
     * Set while binding a reply row to the index of the last listed comment whose id equals that
     * row's reply_to_id and which is itself a reply. Each reply row that is bound overwrites it.
     */
    private int repliedCommentIndex = 0;
    /**
     * Tag put on the delete request in the shared Volley queue, so requests under this tag can be
     * cancelled as a group.
     */
    private String TAG_VOLLEY = "petlog_lost";
    private NewsFeedModel newsFeedModel;
    private RecyclerView recyclerView;
    private LayoutInflater layoutInflater;
    /**
     * List index of the last clicked or long-clicked comment (adapter position minus one);
     * deleteCommentAPI reads it when the delete is confirmed.
     */
    private int clickedPosition = 0;
    private Map<String, String> dogs;
    private String[] showEmpty = { "Empty" };
    private String commentMsg = "";
    private boolean isAccountActivity;
    private String likeId;
    private String showVisibleItem;
    /**
     * Like taps since mReceiver was last unregistered. The receiver compares it with
     * receiverHitCount to tell when every tap's broadcast has come back.
     */
    private int clickCount = 0;
    /**
     * Broadcasts handled by mReceiver over the same span. Both counters are reset to zero together
     * when they match.
     */
    private int receiverHitCount = 0;

    /**
     * Starts with an empty list and zero photo sizes, so only the header row exists and the header
     * photo is not loaded, because height_photo stays 0.
     */
    public CommentsViewAdapter(Context context) {
        this.context = context;
        this.includeList = new ArrayList<>();
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so removals made by
     * deleteCommentAPI are seen through the caller's reference and rows added by the caller show
     * after a notify. A width and height of 0 mean the header photo's size is unknown.
     */
    public CommentsViewAdapter(Context context, ArrayList<Datum> includeList, boolean isLastPage, RecyclerView recyclerView, int width, int height, Map<String, String> dogs) {
        this.context = context;
        this.width_photo = width;
        this.height_photo = height;
        this.includeList = includeList;
        this.isLastPage = isLastPage;
        this.recyclerView = recyclerView;
        this.dogs = dogs;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * View-type ids returned by getItemViewType and read in onCreateViewHolder. Header, Normal and
     * Reply all get DataViewHolder, while Load gets ProgressViewHolder.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 2;
        public static final int Load = 3;
        public static final int Reply = 4;
    }

    @NonNull
    @Override
    public CommentsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // Any unknown type falls back to the comment cell, so a DataViewHolder is always returned
        // except for Load.
        switch (viewType) {
            case VIEW_TYPES.Normal:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bw_dailybark_comment_cell, viewGroup, false);
                return new DataViewHolder(view);
            case VIEW_TYPES.Header:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bw_dailybark_postdetails_header, viewGroup, false);
                return new DataViewHolder(view);
            case VIEW_TYPES.Load:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_progress, viewGroup, false);
                return new ProgressViewHolder(view);
            case VIEW_TYPES.Reply:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bw_dailybark_reply_cell, viewGroup, false);
                return new DataViewHolder(view);
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bw_dailybark_comment_cell, viewGroup, false);
                return new DataViewHolder(view);
        }
    }

    /**
     * Binds rows by position: 0 is the header, 1 to size are comments, and the ProgressViewHolder
     * at size + 1 decides whether to fetch the next page. Only the Load type produces a holder
     * that is not a DataViewHolder, which is how the final else is reached.
     */
    @Override
    public void onBindViewHolder(final CommentsViewHolder commentsViewHolder, int position) {

        if (commentsViewHolder instanceof DataViewHolder) {
            // Every data-row bind records its adapter position on the activity's handler, so the
            // handler holds the position of the last row bound.
            BWdailyBarkPostDetailsActivity.defaultHandler().setPosition(position);
            // Both listeners are rebuilt on every bind and replace the shared fields. Rows bound
            // earlier keep older instances, which act the same because they read their row from
            // the view tag and not from captured state.
            initOnClickListener();
            initOnLongClickListener();
            final DataViewHolder holder = (DataViewHolder) commentsViewHolder;
            if (position == 0) {
                holder.txtLike.setOnClickListener(onClickListener);
                // Each clickable view carries its holder as tag. The listeners cast getTag() back
                // to DataViewHolder to get the adapter position.
                holder.txtLike.setTag(holder);
                holder.user_thumbnail_header.setOnClickListener(onClickListener);
                holder.user_thumbnail_header.setTag(holder);
                holder.likeButton.setOnClickListener(onClickListener);
                holder.likeButton.setTag(holder);
                // The header photo is shown only when the handler has an image URL; otherwise the
                // view is GONE so it takes no space.
                if (!TextUtils.isEmpty(BWdailyBarkPostDetailsActivity.defaultHandler().originalImage)) {
                    holder.mPhotoView_header.setVisibility(View.VISIBLE);
                    // An mImageHeight of 0 means no height has been recorded. The cast and copy
                    // sit in a try, so a params object that is not a LinearLayout.LayoutParams
                    // only prints a stack trace.
                    if (BWdailyBarkPostDetailsActivity.mImageHeight != 0) {
                        try {
                            LinearLayout.LayoutParams mTextParams = (LinearLayout.LayoutParams) holder.mPhotoView_header.getLayoutParams();
                            mTextParams.height = BWdailyBarkPostDetailsActivity.mImageHeight;
                            holder.user_name_header.setLayoutParams(mTextParams);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    Log.e("height", "height==" + BWdailyBarkPostDetailsActivity.mImageHeight);

                    // Scales a bitmap to the screen width while keeping its aspect ratio.
                    // Picasso's contract requires recycling the source whenever a different bitmap
                    // is returned.
                    Transformation transformation = new Transformation() {

                        @Override
                        public Bitmap transform(Bitmap source) {
                            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                            int screenWidthInPixels = displayMetrics.widthPixels;
                            // Example: a 1080 px wide screen and an 800 x 600 source give a ratio
                            // of 0.75 and a target of 1080 x 810.
                            double aspectRatio = source.getHeight() / (double) source.getWidth();
                            int targetHeight = (int) (screenWidthInPixels * aspectRatio);
                            Bitmap result = Bitmap.createScaledBitmap(source, screenWidthInPixels, targetHeight, false);
                            if (result != source) {
                                // Same bitmap is returned if sizes are the same
                                source.recycle();
                            }
                            return result;
                        }

                        @Override
                        public String key() {
                            // Picasso uses this string as part of the cache key for results of
                            // this transformation.
                            return "transformation desiredWidth";
                        }
                    };
                    // The box is sized and the image loaded only when the photo height is known.
                    // With height_photo 0 the view stays visible but nothing is loaded into it
                    // here.
                    if (height_photo != 0) {
                        int imgMaxWidth = context.getResources().getDisplayMetrics().widthPixels;
                        RelativeLayout.LayoutParams mPhotoParams = (RelativeLayout.LayoutParams) holder.mPhotoView_header.getLayoutParams();
                        mPhotoParams.width = imgMaxWidth;
                        if (width_photo != 0)
                            mPhotoParams.height = height_photo * imgMaxWidth / width_photo;
                        else
                            mPhotoParams.height = height_photo;
                        holder.mPhotoView_header.setLayoutParams(mPhotoParams);
                        // NO_CACHE skips the memory cache for both lookup and storage, and resize
                        // decodes to the computed box, for example 1080 x 810.
                        Picasso.get().load(BWdailyBarkPostDetailsActivity.defaultHandler().originalImage)
                                .placeholder(R.drawable.placeholder_photo)
                                .error(R.drawable.avatar_placeholder).memoryPolicy(MemoryPolicy.NO_CACHE).resize(imgMaxWidth, mPhotoParams.height).into(holder.mPhotoView_header);
                    }


                } else {
                    holder.mPhotoView_header.setVisibility(View.GONE);
                }
                // Without a thumbnail URL the avatar keeps whatever drawable the layout or a
                // previous bind gave it.
                if (!TextUtils.isEmpty(BWdailyBarkPostDetailsActivity.defaultHandler().thumbnail)) {
                    Picasso.get().load(BWdailyBarkPostDetailsActivity.defaultHandler().thumbnail)
                            .placeholder(R.drawable.avatar_placeholder).error(R.drawable.avatar_placeholder).into(holder.user_thumbnail_header);
                }

                if (!TextUtils.isEmpty(BWdailyBarkPostDetailsActivity.defaultHandler().dogName)) {
                    holder.user_name_header.setText(BWdailyBarkPostDetailsActivity.defaultHandler().dogName);
                } else{
                    holder.user_name_header.setText("");
                }
                // Selection state drives the like button's look; didTapLikePhoto reads it back to
                // decide between like and unlike.
                if (BWdailyBarkPostDetailsActivity.defaultHandler().isLiked) {
                    holder.likeButton.setSelected(true);
                } else{
                    holder.likeButton.setSelected(false);
                }
                // Builds the like line straight from the handler's count, so it reflects any
                // optimistic change didTapLikePhoto already wrote there.
                holder.txtLike.setText(String.valueOf(BWdailyBarkPostDetailsActivity.defaultHandler().likesCount) + " bauwowers like this");

                // A message equal to the literal text "null" is treated like a missing one, and
                // the post text view is hidden.
                if (BWdailyBarkPostDetailsActivity.defaultHandler().commentMessage != null && !TextUtils.isEmpty(BWdailyBarkPostDetailsActivity.defaultHandler().commentMessage) && !BWdailyBarkPostDetailsActivity.defaultHandler().commentMessage.equals("null")) {
                    holder.textPost.setText(BWdailyBarkPostDetailsActivity.defaultHandler().commentMessage);
                    holder.textPost.setVisibility(View.VISIBLE);

                    // Colors hashtags in the post text and opens the hashtag screen with the
                    // tapped tag as "searchText". Linkify then turns web addresses in the same
                    // text into links.
                    HashTagHelper.Creator.create(context.getResources().getColor(R.color.link), new HashTagHelper.OnHashTagClickListener() {
                        @Override
                        public void onHashTagClicked(String hashtag) {
                            Log.e("Clickable hashtag", "==== " + hashtag);
                            context.startActivity(new Intent(context, BWdailyBarkHashtagActivity.class).putExtra("searchText", hashtag));
                        }
                    }).handle(holder.textPost);

                    Linkify.addLinks(holder.textPost, Linkify.WEB_URLS);
                } else{
                    holder.textPost.setText("");
                    holder.textPost.setVisibility(View.GONE);
                }

                // Shows the post age as produced by global.getDifferenceTime. An empty createdAt
                // clears the label.
                if (!TextUtils.isEmpty(BWdailyBarkPostDetailsActivity.defaultHandler().createdAt)) {
                    try {
                        // The pattern has milliseconds but no zone. SimpleDateFormat.parse(String)
                        // stops where the pattern ends, so trailing text such as a zone designator
                        // is ignored; the value is read as UTC.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = sdf.parse(BWdailyBarkPostDetailsActivity.defaultHandler().createdAt);
                        // Formatting in the local zone and parsing back with that same zone
                        // returns the instant parsed above as a Date, which getDifferenceTime then
                        // compares.
                        sdf.setTimeZone(TimeZone.getDefault());
                        String text = sdf.format(date);
                        Date past = sdf.parse(text);
                        String getTimeUnits = global.getDifferenceTime(past, context);
                        holder.timestampLabelHeader.setText(getTimeUnits);
                    } catch (Exception j) {
                        // If parsing fails, the raw createdAt string is shown instead of a
                        // relative time.
                        holder.timestampLabelHeader.setText(BWdailyBarkPostDetailsActivity.defaultHandler().createdAt);
                        j.printStackTrace();
                    }
                } else{
                    holder.timestampLabelHeader.setText("");
                }

            } else if (includeList != null && position != (includeList.size() + 1) && position != (includeList.size() + 2)) {

                // This branch covers positions 1 to size. Position size + 1 reaches it only when
                // getItemViewType returned Normal there, which happens when the list is longer
                // than the handler's full size, and it is then left unbound.
                Log.e("IncludedListSize", " ========== " + includeList.size());
                Log.e("Position", " ======= " + position);

                // An empty list or a null entry hides the whole container instead of binding it.
                if(includeList.size() > 0 && includeList.get(position - 1) !=null) {
                    // Long clicks on the container, name, text, timestamp and avatar all go to the
                    // same listener, which offers deletion only for the user's own comment.
                    holder.rltContainer.setOnLongClickListener(onLongClickListener);
                    holder.rltContainer.setTag(holder);

                    holder.usernameView.setOnLongClickListener(onLongClickListener);
                    holder.usernameView.setOnClickListener(onClickListener);
                    holder.usernameView.setTag(holder);

                    holder.textComment.setOnLongClickListener(onLongClickListener);
                    holder.textComment.setTag(holder);

                    holder.timestampLabel.setOnLongClickListener(onLongClickListener);
                    holder.timestampLabel.setTag(holder);

                    holder.reply.setOnClickListener(onClickListener);
                    holder.reply.setTag(holder);

                    holder.fbPhotoView.setOnClickListener(onClickListener);
                    holder.fbPhotoView.setOnLongClickListener(onLongClickListener);
                    holder.fbPhotoView.setTag(holder);
                    // Holders are recycled, so the timestamp is cleared and the container is made
                    // visible again in case this holder last showed a hidden null entry.
                    holder.timestampLabel.setText("");
                    holder.rltContainer.setVisibility(View.VISIBLE);

                    Datum datum = includeList.get(position - 1);

                    // Loads the commenter's avatar into the row image when a thumbnail URL is
                    // present.
                    if (datum.getAttributes() != null && datum.getAttributes().getdog_thumbnail() != null && !TextUtils.isEmpty(datum.getAttributes().getdog_thumbnail())) {
                        Picasso.get().load(datum.getAttributes().getdog_thumbnail())
                                .placeholder(R.drawable.avatar_placeholder).error(R.drawable.avatar_placeholder).into(holder.fbPhotoView);
                    } else {
                        // Cancelling first stops a pending load from the holder's previous row
                        // from replacing the placeholder later.
                        Picasso.get().cancelRequest(holder.fbPhotoView);
                        holder.fbPhotoView.setImageResource(R.drawable.avatar_placeholder);
                    }
                    // An empty or missing dog name clears the label so a recycled holder does not
                    // keep another row's name.
                    if (datum.getAttributes() != null && datum.getAttributes().getdog_name() != null && !TextUtils.isEmpty(datum.getAttributes().getdog_name())) {
                        holder.usernameView.setText(includeList.get(position - 1).getAttributes().getdog_name());
                    }else{
                        holder.usernameView.setText("");
                    }
                    if(datum.getAttributes() != null && datum.getAttributes().getcreated_at()!= null && !TextUtils.isEmpty(datum.getAttributes().getcreated_at())) {
                        try {
                            // Same conversion as the header, but the pattern stops at seconds, so
                            // any milliseconds and zone text after them are ignored. On failure
                            // the label is left blank.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date date = sdf.parse(includeList.get(position - 1).getAttributes().getcreated_at());
                            sdf.setTimeZone(TimeZone.getDefault());
                            String text = sdf.format(date);
                            Log.e("Timesttamp", "====== " + date);
                            Date past = sdf.parse(text);
                            String getTimeUnits = global.getDifferenceTime(past, context);
                            holder.timestampLabel.setText(getTimeUnits);
                        } catch (Exception j) {
                            holder.timestampLabel.setText("");
                            j.printStackTrace();
                        }
                    }else{
                        holder.timestampLabel.setText("");
                    }

                    if(datum.getAttributes() != null && datum.getAttributes().getText() != null) {

                        // Color of the replied-to dog's name shown at the start of a reply.
                        String color = "#34A7DF";
                        String replyTo = "";
                        String description = datum.getAttributes().getText().trim();
                        // Working copy of the text. The reply branch may strip a leading mention
                        // from it, while description keeps the full trimmed text as a fallback.
                        String commentTxtComment = datum.getAttributes().getText().trim();

                        // A row is drawn as a reply only when its text contains "@" and it has a
                        // reply_to_id. Other rows, replies included, fall to the plain-text
                        // branch.
                        if (commentTxtComment.contains("@") && datum.getAttributes().getReply_to_id()!=null && commentTxtComment!=null) {
                            String dogId = "";
                            // The replied-to dog is taken as the first entry of the mentioned
                            // dogs. With no mentioned dogs dogId stays empty and the text is left
                            // whole.
                            if( datum.getRelationships().getMentioned_dogs() != null && datum.getRelationships().getMentioned_dogs().getData().size() > 0){
                                dogId = datum.getRelationships().getMentioned_dogs().getData().get(0).getId();
                            }
                            if (!TextUtils.isEmpty(dogId)) {
                                // Checks that the text starts with one character followed by the
                                // dog id, then drops that prefix. Example: text "@42 nice" and id
                                // "42": substring(1, 3) is "42", so the text becomes " nice" and
                                // replyTo is "42".
                                if (commentTxtComment.substring(1, dogId.length() + 1).equals(dogId)) {
                                    commentTxtComment = commentTxtComment.substring(dogId.length() + 1);
                                    replyTo = dogId;
                                } else{
                                    commentTxtComment = description;
                                }
                            }
                            String dogName = "";
                            String replyToComment = replyTo;
                            // Scans from this row back to the start of the list. Each matching
                            // dog_id overwrites dogName, so the name kept is from the earliest
                            // listed comment by that dog. Example: dog 42 at indices 1 and 3 with
                            // this row at 4 gives index 1's name.
                            for (int j = position - 1; j >= 0; j--) {
                                Datum mDatum = includeList.get(j);
                                if (!TextUtils.isEmpty(replyToComment) && mDatum.getAttributes().getdog_id().equals(Long.valueOf(replyToComment))) {
                                    dogName = mDatum.getAttributes().getDog_name();
                                }
                            }
                            // Both the name and the text are HTML-encoded, so markup they contain
                            // shows as literal text and only the font tag is interpreted by
                            // Html.fromHtml.
                            String test = "<font color='" + color + "'>" + TextUtils.htmlEncode(dogName == null ? "" : dogName) + "</font>";
                            String org = test + " " + TextUtils.htmlEncode(commentTxtComment);
                            holder.forWhom.setText(Html.fromHtml(org), TextView.BufferType.SPANNABLE);

                            holder.forWhom.setOnClickListener(onClickListener);
                            holder.forWhom.setOnLongClickListener(onLongClickListener);
                            holder.forWhom.setTag(holder);

                            // Only candidates that are themselves replies are matched, and a later
                            // match overwrites an earlier one.
                            if(datum.getAttributes() != null && datum.getAttributes().getReply_to_id() != null) {
                                for (int k = 0; k < includeList.size(); k++) {
                                    if (includeList.get(k) != null && includeList.get(k).getAttributes() != null && includeList.get(k).getAttributes().getReply_to_id() != null && includeList.get(k).getId().equals(datum.getAttributes().getReply_to_id().toString())) {
                                        repliedCommentIndex = k;
                                    }
                                }
                            }
                            holder.forWhom.setVisibility(View.VISIBLE);
                        } else {
                            // Plain comments get the same hashtag coloring and link detection as
                            // the post text. Tapping a hashtag opens the hashtag screen.
                            if(datum.getAttributes() != null && datum.getAttributes().getText() != null) {
                                holder.textComment.setText(description);
                                holder.textComment.setVisibility(View.VISIBLE);

                                HashTagHelper.Creator.create(context.getResources().getColor(R.color.link), new HashTagHelper.OnHashTagClickListener() {
                                    @Override
                                    public void onHashTagClicked(String hashtag) {
                                        Log.e("Clickable hashtag", "==== " + hashtag);
                                        context.startActivity(new Intent(context, BWdailyBarkHashtagActivity.class).putExtra("searchText", hashtag));
                                    }
                                }).handle(holder.textComment);
                                Linkify.addLinks(holder.textComment, Linkify.WEB_URLS);
                            } else{
                                holder.textComment.setText("");
                                holder.textComment.setVisibility(View.GONE);
                            }
                        }
                    }
                } else{
                    // Hidden instead of removed, so the row keeps its slot and positions stay
                    // aligned with includeList.
                    holder.rltContainer.setVisibility(View.GONE);
                }
            }
        } //show load more row
        else {
           // Fetches only when the trailing row is bound, at least 30 comments are loaded, the
           // count is a whole number of 30-row pages, and fewer than the server's full count are
           // loaded. Example: 60 of 75 fetches; 45 of 75, 75 of 75 and 60 of 60 do not.
           if (position == (includeList.size() + 1) && includeList.size() >= 30 && includeList.size() % 30 == 0 && includeList.size() < BWdailyBarkPostDetailsActivity.defaultHandler().getCommentListFullSize()) {
              // The scroll target is set before the request so the list can return to this spot
              // after the new rows arrive; the page number advances only when a request is made.
              BWdailyBarkPostDetailsActivity.defaultHandler().setPosition(position);
              // Stores the list size, which is the index where the next page's first comment will
              // land.
              BWdailyBarkPostDetailsActivity.defaultHandler().listClickedPos = includeList.size();
              Log.e("LastVisible", "====== " + BWdailyBarkPostDetailsActivity.defaultHandler().listClickedPos);
                  // Without a network the page number is left unchanged, so binding this row again
                  // later can retry the same page.
                  if (global.isNetworkAvailable(context)) {
                      BWdailyBarkPostDetailsActivity.defaultHandler().currentPage++;
                      BWdailyBarkPostDetailsActivity.defaultHandler().setPosition(position);
                      // Requests the next page of 30 using the page number just advanced on the
                      // handler. The full count passes through unchanged.
                      BWdailyBarkPostDetailsActivity.defaultHandler().getDailyBarkCommentList(true, 30, false, BWdailyBarkPostDetailsActivity.defaultHandler().getCommentListFullSize());
                  } else {
                      // The dialog's Runnable does nothing, so dismissing the alert only closes
                      // it.
                      MavAlertDialog alertDialog = new MavAlertDialog(true, "", context.getResources().getString(R.string.network_not_available_message), new Runnable() {
                          @Override
                          public void run() {
                          }
                      });
                      alertDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "NoInternetConnection");
                  }
              } else{
                    // When no fetch is due, the spinner is hidden and the handler's position is
                    // set to the last comment row instead of the load row.
                    ProgressViewHolder holderLoad = (ProgressViewHolder) commentsViewHolder;
                    holderLoad.progressBar.setVisibility(View.GONE);
                    BWdailyBarkPostDetailsActivity.defaultHandler().setPosition(position - 1);
                }

            }
        }

    /**
     * Header plus comments plus a load row unless getAllList is set. Example: 30 comments give 32
     * rows, or 31 with getAllList. An empty list gives 1 (header only) and a null list gives 0.
     */
    @Override
    public int getItemCount() {
        if (includeList != null && includeList.size() > 0) {
            return includeList.size() + (BWdailyBarkPostDetailsActivity.defaultHandler().getAllList ? 1 : 2);
        } else if (includeList != null && includeList.size() == 0) {
            return includeList.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (includeList != null && includeList.size() > 0) {
            if (position == 0){
               return VIEW_TYPES.Header;
            }else if( (includeList.size() + 1) == position && includeList.size() <= BWdailyBarkPostDetailsActivity.defaultHandler().getCommentListFullSize()) {
              return VIEW_TYPES.Load;
            }else if (includeList.size() > (position - 1) && includeList.get(position -1) != null && includeList.get(position -1 ).getAttributes() != null && includeList.get(position-1).getAttributes().getReply_to_id() != null) {
                return VIEW_TYPES.Reply;
            }else{
                return VIEW_TYPES.Normal;
            }
        } else {
            // With an empty list getItemCount allows only position 0, so the header is the only
            // type produced here in practice.
            if (position == 0){
               return VIEW_TYPES.Header;
            }else if (includeList.size() > position && includeList.get(position - 1).getAttributes().getReply_to_id() != null) {
                return VIEW_TYPES.Reply;
            }else{
                return VIEW_TYPES.Normal;
            }
        }
    }

    /**
     * Empties the shared list, so getItemCount drops to 1 and only the header remains.
     */
    public void clear() {
        includeList.clear();
        notifyDataSetChanged();
    }

    /**
     * Null until the first data row is bound. From then on they hold the most recently built
     * listeners.
     */
    private View.OnClickListener onClickListener = null;
    private View.OnLongClickListener onLongClickListener = null;
    /**
     * Photo size given to the constructor, used only to size the header photo. A value of 0 means
     * unknown.
     */
    int height_photo = 0;
    int width_photo = 0;

    /**
     * One holder class serves the header, comment and reply layouts. findViewById returns null for
     * ids missing from the inflated layout, so only fields belonging to that layout are non-null.
     */
    class DataViewHolder extends CommentsViewHolder {
        // Comment
        LinearLayout lltCommentLay;
        RelativeLayout rltContainer;
        ParseImageView fbPhotoView;
        TextView usernameView;
        TextView timestampLabel;
        TextView forWhom;
        TextView reply;
        TextView textComment;

        // Load more
        RelativeLayout viewLoadMore;
        TextView txtLoadMore;

        // Header
        ImageView mPhotoView_header;
        ParseImageView user_thumbnail_header;
        TextView user_name_header;
        TextView textPost, txtLike;
        SquareButton likeButton;
        TextView timestampLabelHeader;

        DataViewHolder(View view) {
            super(view);
            // Comment
            lltCommentLay = (LinearLayout) view.findViewById(R.id.llt_comment_lay);
            rltContainer = (RelativeLayout) view.findViewById(R.id.rlt_container_lay);
            fbPhotoView = (ParseImageView) view.findViewById(R.id.commentsUserThumbnail);
            usernameView = (TextView) view.findViewById(R.id.commentUserName);
            timestampLabel = (TextView) view.findViewById(R.id.commentTimestampLabel);
            reply = (TextView) view.findViewById(R.id.reply);
            forWhom = (TextView) view.findViewById(R.id.forWhom);
            textComment = (TextView) view.findViewById(R.id.commentTxtComment);

            // Load more
            viewLoadMore = (RelativeLayout) view.findViewById(R.id.viewLoadMore);
            txtLoadMore = (TextView) view.findViewById(R.id.txtLoadMore);

            // Header
            mPhotoView_header = (ImageView) view.findViewById(R.id.photo);
            user_thumbnail_header = (ParseImageView) view.findViewById(R.id.user_thumbnail);
            user_name_header = (TextView) view.findViewById(R.id.user_name);
            textPost = (TextView) view.findViewById(R.id.textPost);
            txtLike = (TextView) view.findViewById(R.id.txtLike);
            likeButton = (SquareButton) view.findViewById(R.id.likeButton);
            timestampLabelHeader = (TextView) view.findViewById(R.id.timestampLabel);
        }
    }

    /**
     * Builds the shared click listener. It finds the row through the tag and branches on the id of
     * the clicked view.
     */
    private void initOnClickListener() {

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DataViewHolder holder = (DataViewHolder) v.getTag();
                int position = holder.getAdapterPosition();
                // Comment rows map to list index position - 1. Header views give -1, but their
                // cases never index includeList.
                clickedPosition = position-1;
                switch (v.getId()) {
                    case R.id.commentUserName:
                    case R.id.commentsUserThumbnail:
                        // Avatar and name clicks open the commenter's profile with that row's dog
                        // id, thumbnail and name.
                        startUserProfile("" + includeList.get(clickedPosition).getAttributes().getdog_id(), includeList.get(clickedPosition).getAttributes().getdog_thumbnail(), includeList.get(clickedPosition).getAttributes().getdog_name());
                        break;
                    case R.id.forWhom:
                        // Opens the profile of the dog who wrote the replied-to comment, found by
                        // scanning the loaded list for the reply id. The lookups return null when
                        // that comment is not loaded.
                        startUserProfile("" + getDogIdByReplyId(includeList.get(clickedPosition).getAttributes().getReply_to_id()), getDogThumbnailsByReplyId(includeList.get(clickedPosition).getAttributes().getReply_to_id()), getDogNameByReplyId(includeList.get(clickedPosition).getAttributes().getReply_to_id()));
                        break;
                    case R.id.reply:
                        // Passes clickedPosition + 1, which is the adapter position of the tapped
                        // row, along with the comment id and the commenter's dog id.
                        BWdailyBarkPostDetailsActivity.defaultHandler().reply(includeList.get(clickedPosition).getAttributes().getDog_name(), clickedPosition + 1, includeList.get(clickedPosition).getId(), includeList.get(clickedPosition).getAttributes().getdog_id());
                        break;
                    case  R.id.txtLike:
                        startLikers(BWdailyBarkPostDetailsActivity.defaultHandler().postId);
                        break;
                    case  R.id.likeButton:
                        // The tap is counted before the like is sent, so mReceiver can tell when
                        // every tap's broadcast has arrived.
                        if (global.isNetworkAvailable(context)) {
                            clickCount++;
                            didTapLikePhoto(holder.likeButton, holder.txtLike);
                        } else{
                            MavAlertDialog alertDialog = new MavAlertDialog(true, "", context.getResources().getString(R.string.network_not_available_message), new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            alertDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "NoInternetConnection");
                        }
                        break;
                    case R.id.user_thumbnail:
                        //View Photo Owner Profile
                        startUserProfile(String.valueOf(BWdailyBarkPostDetailsActivity.defaultHandler().dogId), BWdailyBarkPostDetailsActivity.defaultHandler().thumbnail, "");
                        break;
                    }
            }
        };
    }

    /**
     * Linear scan comparing each comment id with the reply id as a string, for example 17L with
     * "17". Returns null when no loaded comment matches.
     */
    private String getDogNameByReplyId(Long reply_id) {
        for (Datum mDatum : includeList) {
            if (mDatum.getId().equals(reply_id.toString())) {
                return mDatum.getAttributes().getDog_name();
            }
        }
        return null;
    }

    /**
     * Same scan as getDogNameByReplyId, returning the matched comment's dog id as a string or
     * null.
     */
    private String getDogIdByReplyId(Long reply_id) {
        for (Datum mDatum : includeList) {
            if (mDatum.getId().equals(reply_id.toString())) {
                return mDatum.getAttributes().getdog_id().toString();
            }
        }
        return null;
    }

    /**
     * Same scan again, returning the matched comment's thumbnail URL or null.
     */
    private String getDogThumbnailsByReplyId(Long reply_id) {
        for (Datum mDatum : includeList) {
            if (mDatum.getId().equals(reply_id.toString())) {
                return mDatum.getAttributes().getdog_thumbnail();
            }
        }
        return null;
    }

    /**
     * Builds the shared long-click listener. It offers deletion only for the signed-in user's own
     * comments.
     */
    private void initOnLongClickListener() {
        // item long clicked listener
        onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final DataViewHolder holder = (DataViewHolder) v.getTag();
                clickedPosition = holder.getAdapterPosition();
                clickedPosition -= 1;
                String msg = context.getResources().getString(R.string.db_comment_delete);
                try {
                    // Ownership means the row's dog_id, as a string, equals global.myDogId. An
                    // empty myDogId never matches. Errors while reading the row, such as an index
                    // outside the list, are caught and printed.
                    if (includeList != null && includeList.size() > 0 && !TextUtils.isEmpty(global.myDogId) && ("" + includeList.get(clickedPosition).getAttributes().getdog_id()).equals(global.myDogId)) {
                        switch (v.getId()) {
                            case R.id.commentUserName:
                            case R.id.forWhom:
                            case R.id.commentsUserThumbnail:
                            case R.id.rlt_container_lay:
                            case R.id.commentTxtComment:
                            case R.id.commentTimestampLabel:
                                // Show alert to delete comment
                                MavAlertDialog alertDialog1 = new MavAlertDialog(msg, new Runnable() {
                                    @Override
                                    public void run() {
                                        deleteCommentAPI();
                                    }
                                });
                                alertDialog1.show(((FragmentActivity) context).getSupportFragmentManager(), "DeleteComment");
                                break;
                            default:
                                // Returning true marks the long press as consumed, so the view
                                // does not also get a click for it.
                                return true;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        };
    }

    /**
     * Holder for the load-more row. Only its spinner is used, and binding hides it when no fetch
     * is due.
     */
    class ProgressViewHolder extends CommentsViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        }
    }

    /**
     * Common base for both holder kinds, so the adapter can declare one holder type.
     */
    class CommentsViewHolder extends RecyclerView.ViewHolder {
        public CommentsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Applies a like or unlike at once on screen and in shared state, then asks
     * BackgroundServiceAPI to send it to the server.
     */
    private void didTapLikePhoto(final SquareButton mtextVicon, TextView txtLike) {
        // A button that is not selected means the post is not liked yet, so this tap is a like.
        Boolean isLike = !mtextVicon.isSelected();
        int  likesCount = BWdailyBarkPostDetailsActivity.defaultHandler().likesCount;
        // The receiver is registered before the service is started, so it is already listening
        // when the service's broadcast arrives.
        context.registerReceiver(mReceiver,new IntentFilter("com.calvavex.miritor.TRIGGER_API"));
        final Intent orderService = new Intent(context, BackgroundServiceAPI.class);
        orderService.putExtra("postId", BWdailyBarkPostDetailsActivity.defaultHandler().postId);
        if (isLike) {
            likesCount = likesCount + 1;
            BWdailyBarkPostDetailsActivity.defaultHandler().isLiked = true;
            BWdailyBarkPostDetailsActivity.defaultHandler().likesCount = likesCount;
            global.likesCount = likesCount;
            global.actionDone = "liked";
        } else {
            // Unliking never takes the count below 0.
            if (likesCount > 0) {
                likesCount = likesCount - 1;
            }
            BWdailyBarkPostDetailsActivity.defaultHandler().isLiked = false;
            BWdailyBarkPostDetailsActivity.defaultHandler().likesCount = likesCount;
            global.likesCount = likesCount;
            global.actionDone = "unliked";
        }
        txtLike.setText(String.valueOf(likesCount) + " bauwowers like this");
        // Because isLike equals the opposite of the current selection, the button ends up selected
        // exactly when this tap was a like.
        setLikePressed(mtextVicon, !mtextVicon.isSelected());
        // Reads back the isLiked value set just above, so the extras agree with isLike.
        if (BWdailyBarkPostDetailsActivity.defaultHandler().isLiked) {
            orderService.putExtra("Type","Liked");
            orderService.putExtra("likesCount", likesCount);
            orderService.putExtra("isLiked", true);
        } else {
            orderService.putExtra("Type","UnLiked");
            orderService.putExtra("likesCount", likesCount);
            orderService.putExtra("isLiked", false);
        }
        // The service starts 800 ms later on the Handler of the calling thread's Looper, which is
        // the main thread since this runs from a click.
        int POST_DELAY_MS = 800;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                context.startService(orderService);
            }
        }, POST_DELAY_MS);
    }
    /**
     * Sets the selection and the matching text color: white for liked, dark text otherwise.
     */
    private void setLikePressed(View v, Boolean shouldBeLiked){
        SquareButton mtextView = ((SquareButton) v);
        if(shouldBeLiked){
            mtextView.setSelected(true);
            mtextView.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            mtextView.setSelected(false);
            mtextView.setTextColor(context.getResources().getColor(R.color.dailybark_darktext));
        }
    }
    /**
     * Deletes the comment at clickedPosition and removes it locally only after the server answers
     * with success; that comment is looked up again in the list when the response arrives.
     */
    private void deleteCommentAPI(){
        // Keeps the Datum object rather than its index, so the response can find the row even if
        // the list changed while the request was in flight.
        final Datum deletedDatum = includeList.get(clickedPosition);
        // The DELETE URL ends with the comment's id.
        final String deleteCommentURL = global.urlhost + "/api/v2/daily_bark_comments/" + deletedDatum.getId();
        StringRequest deleteCommentRequest = new StringRequest(Request.Method.DELETE, deleteCommentURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String strResponse) {
                try {
                    Log.e("Daily Bark Posts Detail Response", "" + strResponse);
                    // If the comment is no longer in the list, indexOf gives -1 and remove throws,
                    // which the catch below logs.
                    int removedIndex = includeList.indexOf(deletedDatum);
                    includeList.remove(removedIndex);
                    // The handler's comment count is decremented and mirrored into
                    // global.commentCount.
                    BWdailyBarkPostDetailsActivity.defaultHandler().commentCount--;
                    global.commentCount = BWdailyBarkPostDetailsActivity.defaultHandler().commentCount;
                    if (includeList.size() == 0) {
                        // With no comments left, the activity's setRecyclerAdapter(false) is
                        // called instead of notifying this adapter.
                        BWdailyBarkPostDetailsActivity.defaultHandler().setRecyclerAdapter(false);
                    } else {
                        // Adds 1 for the header. The range change rebinds the rows that shifted
                        // up. Example: 5 comments, delete index 2 leaves 4; row 3 is removed and
                        // rows 3 to 4 are rebound.
                        notifyItemRemoved(removedIndex + 1);
                        notifyItemRangeChanged(removedIndex + 1, includeList.size() - removedIndex);
                    }
                } catch (Exception je) {
                    Log.e("Daily Bark Exception", " Caught");
                    je.printStackTrace();
                }
                // The progress dialog is hidden after both success and error.
                ProgressDialog.defaultHandler().hideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                ProgressDialog.defaultHandler().hideProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("X-User-Login", global.email);
                params.put("X-User-Token", global.myToken);
                params.put("Content-Type", "application/vnd.api+json");
                params.put("Accept", "application/vnd.api+json");
                return params;
            }
        };
        // Adding the request to the volley request queue
        Log.e("Comment List request", deleteCommentRequest.getUrl());
        // Timeout and retry count come from global, with Volley's default backoff multiplier.
        deleteCommentRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        global.DEFAULT_TIMEOUT,
                        global.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );
        VolleySingleton.getInstance(context).addToRequestQueue(deleteCommentRequest, TAG_VOLLEY);
    }
   /**
    * Receives the result broadcast that BackgroundServiceAPI sends after each like request and
    * keeps global like state in step with it.
    */
   private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!= null) {
                try {
                    receiverHitCount++;
                    // A broadcast without extras throws here, and the catch below prints it.
                    int currentPosition = intent.getExtras().getInt("CurrentPosition");
                    int likesCount = intent.getExtras().getInt("likesCount");
                    int statuscode = intent.getExtras().getInt("statusCode");
                    boolean isLiked = intent.getExtras().getBoolean("isLiked");
                    Log.e("Position No " + currentPosition + ", LikesCount", "====== " + BWdailyBarkPostDetailsActivity.defaultHandler().likesCount);
                    Log.e("Position No " + currentPosition + ", isLiked", "====== " + BWdailyBarkPostDetailsActivity.defaultHandler().isLiked);
                            // On status 400 or 422 only the globals are adjusted against the
                            // handler's current like state; the handler fields and the button keep
                            // the optimistic change. A global count of -1 is treated like 0: a
                            // decrement gives 0 and an increment gives 1.
                            if (statuscode == 400 || statuscode == 422) {
                                if (BWdailyBarkPostDetailsActivity.defaultHandler().isLiked) {
                                    if (global.likesCount != 0 && global.likesCount != -1)
                                        global.likesCount--;
                                    else
                                        global.likesCount = 0;
                                    global.actionDone = "unliked";
                                } else {
                                    if (global.likesCount == -1)
                                        global.likesCount = 1;
                                    else
                                        global.likesCount++;
                                    global.actionDone = "liked";
                                }
                            }
                            // Stops the oldest service intent queued on the handler and drops it
                            // from the front of intentlist.
                            if (BWdailyBarkPostDetailsActivity.defaultHandler().intentlist.size() > 0) {
                                context.stopService(BWdailyBarkPostDetailsActivity.defaultHandler().intentlist.get(0));
                                BWdailyBarkPostDetailsActivity.defaultHandler().intentlist.remove(0);
                            }
                    // Unregisters once every tap has had its broadcast. Example: two quick taps
                    // make clickCount 2; the first broadcast brings the hit count to 1 and nothing
                    // changes, and the second brings it to 2 and the receiver is unregistered.
                    if(clickCount == receiverHitCount){
                        clickCount =0;
                        receiverHitCount = 0;
                        context.unregisterReceiver(mReceiver);
                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }

        }
    };
    /**
     * Opens the account screen with the dog id under User.OBJECT_ID_KEY, plus the thumbnail and
     * dog name as extras, which may be null or empty.
     */
    private void startUserProfile(String userId, String thumbnail, String dog_name) {
        Intent intent = new Intent(context, BWdailyBarkAccountActivity.class);
        intent.putExtra(User.OBJECT_ID_KEY, userId);
        intent.putExtra("thumbnail",thumbnail);
        intent.putExtra("dog_name",dog_name);
        context.startActivity(intent);
    }
    /**
     * Opens the likers screen for the given post id under Photo.OBJECT_ID.
     */
    private void startLikers(String postId) {
        Intent intent = new Intent(context, BWdailyBarkLikersActivity.class);
        intent.putExtra(Photo.OBJECT_ID, postId);
        context.startActivity(intent);
    }
}
