/*
 * Adapts a paged list of feed posts to a RecyclerView for one of three screens picked by fromName.
 * "PersonalFeed" puts a profile header at position 0 and shifts each post down by one, while the
 * other screens start posts at position 0. A progress footer follows the posts until isLastPage is
 * set. onBindViewHolder fills the header itself and hands post rows to setupViews, which reads
 * text, avatar, like state, timestamp and counts from newsFeedModelArrayList and finds the post's
 * photo in includeFeedModelList. One click listener, rebuilt on each bind, gets the holder back
 * from the view tag and acts on the owning screen through its defaultInstance(). A like starts
 * BackgroundServiceAPI and queues the row index, count, status and intent on that screen, and
 * mReceiver pops those queues as replies arrive.
 */
package com.calvavex.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.BWactivityActivity;
import com.miritor.calvavex.BWdailyBarkAccountActivity;
import com.miritor.calvavex.BWdailyBarkHashtagActivity;
import com.miritor.calvavex.BWdailyBarkNewsActivity;
import com.miritor.calvavex.BWdailyBarkPostDetailsActivity;
import com.miritor.calvavex.BackgroundServiceAPI;
import com.miritor.calvavex.DailyBarkModels.Attributes;
import com.miritor.calvavex.DailyBarkModels.Datum;
import com.miritor.calvavex.R;
import com.miritor.utility.HashTagHelper;
import com.miritor.utility.MavAlertDialog;
import com.miritor.utility.SquareButton;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;
import com.google.gson.Gson;
import com.parse.ParseImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NewsViewAdapter extends RecyclerView.Adapter<NewsViewAdapter.RecyclerViewHolder> {

    /**
     * Used for resources, for starting activities and the like service, and for registering
     * mReceiver. The dialog paths cast it to FragmentActivity, so those clicks need an activity
     * context of that kind.
     */
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Posts shown by the adapter. List index i is adapter position i + 1 on the PersonalFeed
     * screen and position i elsewhere. mReceiver replaces this reference with the owning screen's
     * newsFeedModelList on each reply.
     */
    private ArrayList<Datum> newsFeedModelArrayList;
    /**
     * Related records looked up by id. Entries of type "photos" supply the original image URL, its
     * original_x and original_y size, and a watermark URL. The first constructor takes the owning
     * screen's list object itself, so records the screen adds to that same list are seen on the
     * next bind.
     */
    private ArrayList<Datum> includeFeedModelList;
    /**
     * When true, tapping a post's avatar does nothing instead of opening that dog's profile.
     */
    private boolean isAccountActivity;
    private View.OnClickListener onClickListener;

    int orginal_y=0;
    int orginal_x=0;

    /**
     * Height in pixels of the tapped row's photo view. It is read in the click listener and sent
     * to the detail screen, and is 0 when the view has not been laid out yet.
     */
    int height_onclick=0;

    /**
     * While false, getItemCount adds a footer row, and binding near the end of the list may
     * request another page.
     */
    private boolean isLastPage;
    /**
     * Its length of one makes getItemCount return 1 for an empty post list, so a single row still
     * binds. That row is the header on PersonalFeed and the footer type on the other screens,
     * because position 0 equals size 0.
     */
    private String[] showEmpty={"Empty"};


    private int page = 2;
    /**
     * Last post at the time of the latest next-page request, compared by identity. The same list
     * end therefore never triggers a second request, and a new page moves the last post and
     * re-arms the check.
     */
    private Datum requestedAfterItem;
    private String TAG_VOLLEY = "Calvavex_Tag";


    /**
     * List index (not adapter position) of the most recently tapped row. The click listener writes
     * it, and didTapLikePhoto, startPhotoDetail and photoRatio read it.
     */
    private int clickedPosition = 0;

    /**
     * Counts like requests sent and replies received. When the receiver sees the two equal, it
     * resets both, clears the screen's queues and unregisters itself.
     */
    private int clickCount = 0, receiverHitCount = 0;

    private long lastClickTime=0;
    /**
     * Pixel height worked out for the latest sized photo, used as Picasso's resize height.
     */
    private int mImageheight = 0;

    /**
     * Height/width ratio of the latest photo sized in setupViews. It reflects the last row bound,
     * which need not be the row that is tapped later.
     */
    private Double HeightRatio = 0.0;
    /**
     * Screen key: "PersonalFeed", "News", or another value, which most branches send to the
     * hashtag screen.
     */
    private String fromName;
    /**
     * Activity id taken from the first post when its dog type is ACTIVITY on the PersonalFeed
     * screen. A non-empty value makes the header avatar open the activity screen instead of the
     * profile action.
     */
    private String activityId = "";

    /**
     * Binds to an existing post list and takes includeFeedModelList from the screen named by
     * fromName. A null or empty fromName leaves that list null, and setupViews then hides every
     * photo.
     */
    public NewsViewAdapter(Context context,ArrayList<Datum> newsFeedModelArrayList,boolean isAccountActivity,boolean isLastPage,String fromName) {

        this.context = context;
        this.newsFeedModelArrayList = newsFeedModelArrayList;
        this.isAccountActivity = isAccountActivity;
        this.isLastPage=isLastPage;
        this.fromName = fromName;

        if(!TextUtils.isEmpty(fromName)) {

            if (fromName.equals("PersonalFeed")) {

                // PersonalFeed reads includes from the account screen, "News" reads them from the
                // news screen, and any other non-empty name reads them from the hashtag screen.
                includeFeedModelList = BWdailyBarkAccountActivity.defaultInstance().includeFeedModelList;
            }
            else if(fromName.equals("News")){

                includeFeedModelList = BWdailyBarkNewsActivity.defaultInstance().includeFeedModelList;
            }
            else {

                includeFeedModelList = BWdailyBarkHashtagActivity.defaultInstance().includeFeedModelList;
            }
        }
        page = 2;
        this.layoutInflater = LayoutInflater.from(context);

    }

    /**
     * Starts with an empty post list and never sets includeFeedModelList, so rows from this
     * adapter show no photo and photoRatio returns 0.0.
     */
    public NewsViewAdapter(Context context, boolean isAccountActivity,boolean isLastPage,String fromName) {
        this.context = context;
        this.isAccountActivity = isAccountActivity;
        this.isLastPage=isLastPage;
        this.fromName = fromName;
        page = 2;
        this.newsFeedModelArrayList = new ArrayList<>();
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Starts with two empty lists and leaves fromName null and both flags false.
     */
    public NewsViewAdapter(Context context) {

        this.context = context;
        this.newsFeedModelArrayList = new ArrayList<Datum>();
        this.includeFeedModelList = new ArrayList<Datum>();
        page = 2;
        this.layoutInflater = LayoutInflater.from(context);
    }


    /**
     * Changes the row count and stops page requests. RecyclerView sees the new count only after
     * the caller notifies the adapter.
     */
    public void setLastPage(boolean lastPage) {

        this.isLastPage = lastPage;
    }


    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    /**
     * Inflates the header, post or progress layout for the view type, and an unknown type gets the
     * post layout. Every layout is wrapped in the same RecyclerViewHolder class.
     */
    @Override
    public NewsViewAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case VIEW_TYPES.Normal:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bw_dailybark_news_cell, parent, false);
                break;
            case VIEW_TYPES.Header:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bw_dailybark_account_header, parent, false);
                break;
            case VIEW_TYPES.Footer:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bw_dailybark_progress_cell_white, parent, false);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bw_dailybark_news_cell, parent, false);
                break;
        }
        return new RecyclerViewHolder(itemView);
    }

    /**
     * Binds by the holder's adapter position rather than the position argument, so the header
     * offset and footer checks use the holder's current place.
     */
    @Override
    public void onBindViewHolder(final NewsViewAdapter.RecyclerViewHolder holder, final int position) {


        final int pos = holder.getAdapterPosition();
        // Replaces onClickListener on each bind. Older instances still attached to other rows read
        // the same fields when clicked, so they behave the same way.
        initOnClickListener();

        // PersonalFeed rows: 0 is the header, 1 to size are posts, and size + 1 is the footer.
        if(fromName.equals("PersonalFeed")) {

            if (pos == 0) {

                // The first post sets the header mode. When it is an ACTIVITY post, its id is kept
                // for the avatar click and the containers of the three header buttons are hidden.
                if(!newsFeedModelArrayList.isEmpty()) {

                    Datum mymodel = newsFeedModelArrayList.get(0);
                    Attributes.DogType dogtype = mymodel.getAttributes().getDogType();
                    if (dogtype == Attributes.DogType.ACTIVITY) {

                        activityId = mymodel.getAttributes().getActivityId();

                        ((View) holder.btRequestProfile.getParent()).setVisibility(View.GONE);
                        ((View) holder.btSendBarks.getParent()).setVisibility(View.GONE);
                        ((View) holder.btSendMessage.getParent()).setVisibility(View.GONE);
                    }
                }

                // The header avatar comes from static fields of the account screen rather than
                // from any post. A blank thumbnail leaves whatever image the view already shows.
                if (!TextUtils.isEmpty(BWdailyBarkAccountActivity.thumbnail)) {

                    Picasso.get().load(BWdailyBarkAccountActivity.thumbnail).placeholder(R.drawable.avatar_placeholder)
                            .error(R.drawable.avatar_placeholder)
                            .into(holder.avatarImageView);
                }


                // Viewing one's own profile (mUserID equals global.myDogId) makes the button row
                // INVISIBLE, which keeps its space in the layout. A blank mUserID leaves the
                // visibility untouched.
                if (!TextUtils.isEmpty(BWdailyBarkAccountActivity.mUserID)) {

                    Log.e("Adapter UserID", "===========" + BWdailyBarkAccountActivity.mUserID);
                    Log.e("Adapter Global DogID", "===========" + global.myDogId);

                    if (BWdailyBarkAccountActivity.mUserID.equals(global.myDogId)) {

                        holder.viewOfButton.setVisibility(View.INVISIBLE);
                    } else {
                        holder.viewOfButton.setVisibility(View.VISIBLE);
                    }
                }

                String textcount = "";

                // The plural label is used only above one: 0 and 1 use db_post, while 2 gives "2 "
                // followed by db_count_posts.
                if (BWdailyBarkAccountActivity.defaultInstance().postCount > 1) {
                    textcount = String.valueOf(BWdailyBarkAccountActivity.defaultInstance().postCount) + " " + context.getResources().getString(R.string.db_count_posts);
                } else {
                    textcount = String.valueOf(BWdailyBarkAccountActivity.defaultInstance().postCount) + " " + context.getResources().getString(R.string.db_post);
                }

                holder.textCount.setText(textcount);

                // A friend sees the leave-request drawable and anyone else sees the send-request
                // drawable. The click itself goes to requestProfileAction either way.
                if (BWdailyBarkAccountActivity.defaultInstance().isFriend) {

                    holder.btRequestProfile.setImageResource(R.drawable.bt_leave_pack_request);
                } else {
                    holder.btRequestProfile.setImageResource(R.drawable.bt_send_pack_request);
                }

                //send_barks_onclick
                holder.btSendBarks.setOnTouchListener(new TouchOnHighlight(holder.btSendBarks));
                // Each clickable view stores its holder as the tag, because the shared listener
                // gets the holder back only through v.getTag().
                holder.btSendBarks.setOnClickListener(onClickListener);
                holder.btSendBarks.setTag(holder);

                //send_message_onclick
                holder.btSendMessage.setOnTouchListener(new TouchOnHighlight(holder.btSendMessage));
                holder.btSendMessage.setOnClickListener(onClickListener);
                holder.btSendMessage.setTag(holder);

                //request_profile_onclick
                holder.btRequestProfile.setOnTouchListener(new TouchOnHighlight(holder.btRequestProfile));
                holder.btRequestProfile.setOnClickListener(onClickListener);
                holder.btRequestProfile.setTag(holder);

                holder.avatarImageView.setOnClickListener(onClickListener);
                holder.avatarImageView.setTag(holder);

            }
            else if (pos == newsFeedModelArrayList.size() + 1) {

               //Footer

            }
            else {

                // Removes the header offset: adapter position 3 is list index 2.
                int pos1 = pos - 1;

                holder.rltContainer.setOnClickListener(onClickListener);
                holder.rltContainer.setTag(holder);

                Log.e("Position","====== "+pos);
                Log.e("Pos","====== "+pos1);

                setupViews(holder,pos1);

            }

        }
        else {

            // Without a header, position size is the footer row, which exists only while
            // isLastPage is false.
            if(pos != newsFeedModelArrayList.size()) {

                //News or Hashtag activity without header

                holder.rltContainer.setOnClickListener(onClickListener);
                holder.rltContainer.setTag(holder);

                setupViews(holder,pos);

            }
            else {

                //Footer
            }
        }


        //On demand condition
        if(pos == newsFeedModelArrayList.size() - 2 && newsFeedModelArrayList.get(newsFeedModelArrayList.size() - 1) != requestedAfterItem) {

            // Binding the row at adapter position size-2 requests the next page, once for each
            // last post. For 20 posts that
            // is position 18, which in PersonalFeed is list index 17 because of the header. Lists
            // of fewer than two posts never match, and nothing is requested once isLastPage is
            // set.
            if(!isLastPage) {

                // Stored before the screen call, so binding this row again does not repeat the
                // request while the list end is unchanged.
                requestedAfterItem = newsFeedModelArrayList.get(newsFeedModelArrayList.size() - 1);

                try {

                    // Each branch advances the screen's currentPage and stores the list size in
                    // listClickedPos. With a network it shows the list, clears the empty message
                    // and calls resetData with the new page; without one it hides the list and
                    // shows the no-network message.
                    if (fromName.equals("PersonalFeed")) {

                        BWdailyBarkAccountActivity.defaultInstance().currentPage = BWdailyBarkAccountActivity.defaultInstance().currentPage + 1;
                        BWdailyBarkAccountActivity.defaultInstance().listClickedPos = newsFeedModelArrayList.size();

                        if (global.isNetworkAvailable(context)) {

                            BWdailyBarkAccountActivity.defaultInstance().listOfRequest.setVisibility(View.VISIBLE);
                            BWdailyBarkAccountActivity.defaultInstance().tvEmptyMsg.setText("");
                            BWdailyBarkAccountActivity.defaultInstance().tvEmptyMsg.setVisibility(View.GONE);
                            BWdailyBarkAccountActivity.defaultInstance().resetData(BWdailyBarkAccountActivity.defaultInstance().currentPage, true);

                        } else {

                            BWdailyBarkAccountActivity.defaultInstance().tvEmptyMsg.setVisibility(View.VISIBLE);
                            BWdailyBarkAccountActivity.defaultInstance().tvEmptyMsg.setText(context.getResources().getString(R.string.network_not_available_message));
                            BWdailyBarkAccountActivity.defaultInstance().listOfRequest.setVisibility(View.GONE);
                        }

                    } else if(fromName.equals("News")){

                        BWdailyBarkNewsActivity.defaultInstance().currentPage = BWdailyBarkNewsActivity.defaultInstance().currentPage + 1;
                        BWdailyBarkNewsActivity.defaultInstance().listClickedPos = newsFeedModelArrayList.size();

                        if (global.isNetworkAvailable(context)) {

                            BWdailyBarkNewsActivity.defaultInstance().listOfRequest.setVisibility(View.VISIBLE);
                            BWdailyBarkNewsActivity.defaultInstance().tvEmptyMsg.setText("");
                            BWdailyBarkNewsActivity.defaultInstance().tvEmptyMsg.setVisibility(View.GONE);
                            BWdailyBarkNewsActivity.defaultInstance().resetData(BWdailyBarkNewsActivity.defaultInstance().currentPage, true);

                        } else {

                            BWdailyBarkNewsActivity.defaultInstance().tvEmptyMsg.setText(context.getResources().getString(R.string.network_not_available_message));
                            BWdailyBarkNewsActivity.defaultInstance().listOfRequest.setVisibility(View.GONE);
                            BWdailyBarkNewsActivity.defaultInstance().tvEmptyMsg.setVisibility(View.VISIBLE);
                        }

                    } else {

                        // Any fromName other than the two above goes to the hashtag screen, whose
                        // list view is rvHashTag.
                        BWdailyBarkHashtagActivity.defaultInstance().currentPage = BWdailyBarkHashtagActivity.defaultInstance().currentPage + 1;
                        BWdailyBarkHashtagActivity.defaultInstance().listClickedPos = newsFeedModelArrayList.size();


                        if (global.isNetworkAvailable(context)) {

                            BWdailyBarkHashtagActivity.defaultInstance().rvHashTag.setVisibility(View.VISIBLE);
                            BWdailyBarkHashtagActivity.defaultInstance().tvEmptyMsg.setText("");
                            BWdailyBarkHashtagActivity.defaultInstance().tvEmptyMsg.setVisibility(View.GONE);
                            BWdailyBarkHashtagActivity.defaultInstance().resetData(BWdailyBarkHashtagActivity.defaultInstance().currentPage, true);

                        } else {

                            BWdailyBarkHashtagActivity.defaultInstance().tvEmptyMsg.setText(context.getResources().getString(R.string.network_not_available_message));
                            BWdailyBarkHashtagActivity.defaultInstance().rvHashTag.setVisibility(View.GONE);
                            BWdailyBarkHashtagActivity.defaultInstance().tvEmptyMsg.setVisibility(View.VISIBLE);
                        }

                    }

                } catch (Exception e) {

                    // Failures while reaching the screen are printed and do not stop the bind.
                    e.printStackTrace();
                }

            }
        }

    }


    /**
     * Fills a post row from list index pos, after the caller has removed any header offset. A
     * non-empty list shows rltContainer and hides rltLay, while an empty list hides all three
     * layouts.
     */
    private void setupViews(RecyclerViewHolder holder, int pos) {

        if (newsFeedModelArrayList != null && newsFeedModelArrayList.size() > 0) {

            holder.rltParentLay.setPadding(0, 2, 0, 2);
            holder.rltLay.setVisibility(View.GONE);
            holder.rltContainer.setVisibility(View.VISIBLE);

            final Datum itemModel = newsFeedModelArrayList.get(pos);

            holder.usernameView.setText(itemModel.getAttributes().getdog_name());

            String post_data = itemModel.getAttributes().getText();
            // A post with text shows it with hashtag and web-link spans. A post without text gets
            // an empty, hidden label, so a recycled row does not keep the previous post's text.
            if (post_data != null && !TextUtils.isEmpty(post_data)) {


                holder.textPost.setText(itemModel.getAttributes().getText());
                holder.textPost.setVisibility(View.VISIBLE);

                // On the hashtag screen, a tapped hashtag runs a new search in place through
                // searchMsg and hashTagClickAction. On any other screen it opens the hashtag
                // screen with the tag passed as "searchText".
                HashTagHelper mTextHashTagHelper = HashTagHelper.Creator.create(context.getResources().getColor(R.color.link), new HashTagHelper.OnHashTagClickListener() {
                    @Override
                    public void onHashTagClicked(String hashTag) {

                        Log.e("Clickable hashtag","==== "+hashTag);

                        if(!TextUtils.isEmpty(fromName) && fromName.equals("HashTag")){

                            BWdailyBarkHashtagActivity.defaultInstance().searchMsg = hashTag;
                            BWdailyBarkHashtagActivity.defaultInstance().hashTagClickAction();
                        }
                        else {

                            context.startActivity(new Intent(context, BWdailyBarkHashtagActivity.class).putExtra("searchText", hashTag));

                        }
                    }

                });

                mTextHashTagHelper.handle(holder.textPost);

                Linkify.addLinks(holder.textPost, Linkify.WEB_URLS);

            }
            else {

                holder.textPost.setText("");
                holder.textPost.setVisibility(View.GONE);
            }


            //Avatar Thumbnail
            if (!TextUtils.isEmpty(itemModel.getAttributes().getdog_thumbnail())) {

                // An avatar URL loads through Picasso, with the placeholder shown while loading
                // and on error. Without a URL, any pending load for this recycled view is
                // cancelled so it cannot replace the placeholder later.
                Picasso.get().load(itemModel.getAttributes().getdog_thumbnail()).placeholder(R.drawable.avatar_placeholder)
                        .error(R.drawable.avatar_placeholder).into(holder.fbPhotoView);

            }
            else {

                Picasso.get().cancelRequest(holder.fbPhotoView);
                holder.fbPhotoView.setImageResource(R.drawable.avatar_placeholder);
            }

            //like
            setLikePressed(holder.btnLike, false);
            // The button was reset to unliked just above, so a null liked value shows as unliked.
            if (itemModel.getAttributes().getLiked() != null) {
                if (itemModel.getAttributes().getLiked()) {
                    setLikePressed(holder.btnLike, true);
                } else {
                    setLikePressed(holder.btnLike, false);
                }
            }

            // The includes are serialized only for the debug log.
            String JSONString = new Gson().toJson(includeFeedModelList);
            Log.d("JSON_model", JSONString);

            // The loop scans every include record for the one whose id matches the post's photo
            // relation. photoShown turns true only once a "photos" record with a URL and a
            // non-zero size has sized the view.
            if(includeFeedModelList != null && includeFeedModelList.size() > 0) {

                boolean photoShown = false;
                for (int j = 0; j < includeFeedModelList.size(); j++) {

                    // A post with a photo relation makes the view visible on each pass, and one
                    // without hides it.
                    if (itemModel.getRelationships().getPhoto().getData() != null) {

                        holder.anypicPhotoView.setVisibility(View.VISIBLE);

                        if (includeFeedModelList.get(j).getId().equals(itemModel.getRelationships().getPhoto().getData().getId())) {

                            String type = includeFeedModelList.get(j).getType();

                            // Records of any other type are skipped.
                            switch (type) {
                                case "photos":

                                    if (includeFeedModelList.get(j).getAttributes().getOriginal() != null && !TextUtils.isEmpty(includeFeedModelList.get(j).getAttributes().getOriginal())) {


                                        // The photo spans the full screen width, and its height
                                        // follows from the record's size.
                                        int pWidth = context.getResources().getDisplayMetrics().widthPixels;

                                        //set width in ratio
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.anypicPhotoView.getLayoutParams();
                                        params.width = pWidth;

                                        // Both dimensions must be non-zero before dividing. If
                                        // either is zero, the view is not sized, no image loads
                                        // and photoShown stays false, so the check after the loop
                                        // hides the view.
                                        if ((includeFeedModelList.get(j).getAttributes().getOriginal_x() != 0) && (includeFeedModelList.get(j).getAttributes().getOriginal_y() != 0)) {

                                            double ydiffer = (includeFeedModelList.get(j).getAttributes().getOriginal_y());
                                            double xdiffer = (includeFeedModelList.get(j).getAttributes().getOriginal_x());

                                            orginal_y = (includeFeedModelList.get(j).getAttributes().getOriginal_y());
                                            orginal_x = (includeFeedModelList.get(j).getAttributes().getOriginal_x());

                                            // Example: original_x 800 and original_y 600 give
                                            // 0.75, so a 1080-pixel-wide screen gets a photo 810
                                            // pixels high.
                                            HeightRatio = Double.valueOf(ydiffer / xdiffer);

                                            params.height = getHeight(context, HeightRatio);
                                            mImageheight = params.height;

                                            holder.anypicPhotoView.setLayoutParams(params);
                                            photoShown = true;
                                            Log.e("params", "pWidth==" + params.width + "pHeight==" + params.height);

                                            Log.e("image_original", "org_image==" + includeFeedModelList.get(j).getAttributes().getOriginal());

                                            // Resizing to the same width and height as the layout
                                            // params makes the decoded bitmap match the view's
                                            // box.
                                            Picasso.get().load(includeFeedModelList.get(j).getAttributes().getOriginal())
                                                    .placeholder(R.drawable.placeholder_photo)
                                                    .error(R.drawable.avatar_placeholder)
                                                    .resize(pWidth, mImageheight)
                                                    .into(holder.anypicPhotoView);

                                        }


                                        // The screen's map is keyed by the list index as a string,
                                        // and the share and detail clicks read it back with
                                        // clickedPosition. PersonalFeed and News store the
                                        // watermark URL, while other screens store the original
                                        // URL. An index whose post has no usable photo record gets
                                        // no new entry here.
                                        if(fromName.equals("PersonalFeed")) {
                                            BWdailyBarkAccountActivity.defaultInstance().map.put("" + pos, includeFeedModelList.get(j).getAttributes().getWatermark());
                                        }
                                        else if(fromName.equals("News")){

                                            BWdailyBarkNewsActivity.defaultInstance().map.put("" + pos, includeFeedModelList.get(j).getAttributes().getWatermark());
                                        }

                                        else {

                                            BWdailyBarkHashtagActivity.defaultInstance().map.put("" + pos, includeFeedModelList.get(j).getAttributes().getOriginal());

                                        }


                                    } else {

                                        Log.e("Image empty", "true");
                                    }


                                    break;

                                default:
                                    break;
                            }
                        }

                    } else {

                        holder.anypicPhotoView.setVisibility(View.GONE);
                    }
                }
                // If no record sized the photo, any pending load is cancelled and the view is
                // hidden, so a recycled row does not show another post's image.
                if (!photoShown) {
                    Picasso.get().cancelRequest(holder.anypicPhotoView);
                    holder.anypicPhotoView.setVisibility(View.GONE);
                }
            }
            else {

                // A null or empty include list leaves every post row without a photo.
                holder.anypicPhotoView.setVisibility(View.GONE);
            }


            // The timestamp is read as UTC with millisecond precision, turned into a relative
            // label by global.getDifferenceTime, and left empty on any failure.
            try {
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                        Locale.getDefault());

                // A null or empty created_at skips the UTC zone, but parse then throws on that
                // value and the catch leaves the label empty.
                if((itemModel.getAttributes().getcreated_at() != null) && (!TextUtils.isEmpty(itemModel.getAttributes().getcreated_at()))){

                    input.setTimeZone(TimeZone.getTimeZone("UTC"));
                }

                Date d = input.parse(((itemModel.getAttributes().getcreated_at())));

                // The same formatter is switched to the device zone, then formats and re-parses
                // the instant before it is passed on.
                input.setTimeZone(TimeZone.getDefault());
                String formatted = input.format(d);

                d = input.parse(formatted);
                String timeago = global.getDifferenceTime(d,context);

                holder.timestampLabel.setText(timeago);

            } catch (Exception e) {
                holder.timestampLabel.setText("");
                e.printStackTrace();
            }


            // The like button's text holds the count. didTapLikePhoto reads it back with
            // Integer.parseInt, so it must stay a plain integer.
            int daily_bark_likes_count = itemModel.getAttributes().getdaily_bark_likes_count();
            String likecount = String.valueOf(daily_bark_likes_count);
            holder.btnLike.setText(likecount);

            int comment_count = itemModel.getAttributes().getdaily_bark_comments_count();
            String commentcount = String.valueOf(comment_count);
            holder.btnComment.setText(commentcount);


            //Photo on button click
            holder.rltPostLayout.setOnClickListener(onClickListener);
            // The photo area, text, like, comment and share views all lead to the shared listener,
            // which tells them apart by view id.
            holder.rltPostLayout.setTag(holder);

            //post text on button click
            holder.textPost.setOnClickListener(onClickListener);
            holder.textPost.setTag(holder);

            //like on button click
            holder.btnLike.setOnClickListener(onClickListener);
            holder.btnLike.setTag(holder);

            //comment on button click
            holder.btnComment.setOnClickListener(onClickListener);
            holder.btnComment.setTag(holder);

            //share on button click
            holder.btnShare.setOnClickListener(onClickListener);
            holder.btnShare.setTag(holder);

        }
        else {

            holder.rltLay.setVisibility(View.GONE);
            holder.rltContainer.setVisibility(View.GONE);
            holder.rltParentLay.setVisibility(View.GONE);

        }

        //Avatar on click
        holder.fbPhotoView.setOnClickListener(onClickListener);
        // The avatar gets its listener even when the list is empty and the row is hidden.
        holder.fbPhotoView.setTag(holder);

    }


    /**
     * Toggles the like on the tapped post. The new state is the opposite of the button's selected
     * state, and the count is read from its text. Example: an unselected button showing "4" sends
     * "Liked" with likesCount 5, and a selected one showing "0" sends "UnLiked" with 0, because
     * the count does not go below zero.
     */
    private void didTapLikePhoto(SquareButton button) {
        Boolean isLike = !button.isSelected();
        int likeCount = Integer.parseInt(button.getText().toString());

        // One Intent serves as both the service request and the queue entry. The extras put after
        // it is queued are on that same object, and the receiver later passes it to stopService.
        final Intent intent = new Intent(context, BackgroundServiceAPI.class);
        if (isLike) {
            likeCount = likeCount + 1;

            // likedCount, likeStatus and intentlist are appended in step with the listPosition
            // entry the click handler just added. Index 0 of all four lists therefore belongs to
            // the oldest unanswered like.
            try {
                if (fromName.equals("PersonalFeed")) {
                    BWdailyBarkAccountActivity.defaultInstance().likedCount.add(likeCount);
                    BWdailyBarkAccountActivity.defaultInstance().likeStatus.add(true);
                    BWdailyBarkAccountActivity.defaultInstance().intentlist.add(intent);
                }else if(fromName.equals("News")){
                    BWdailyBarkNewsActivity.defaultInstance().likedCount.add(likeCount);
                    BWdailyBarkNewsActivity.defaultInstance().likeStatus.add(true);
                    BWdailyBarkNewsActivity.defaultInstance().intentlist.add(intent);
                }
                else {
                    BWdailyBarkHashtagActivity.defaultInstance().likedCount.add(likeCount);
                    BWdailyBarkHashtagActivity.defaultInstance().likeStatus.add(true);
                    BWdailyBarkHashtagActivity.defaultInstance().intentlist.add(intent);
                }
                intent.putExtra("Type", "Liked");
                // postId comes from clickedPosition, which the click handler set just before
                // calling this method.
                intent.putExtra("postId",newsFeedModelArrayList.get(clickedPosition).getId());
                intent.putExtra("likesCount",likeCount);
                intent.putExtra("isLiked",true);
                intent.putExtra("fromName",fromName);
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            if (likeCount > 0) {
                likeCount = likeCount - 1;
            }

            try {
                if (fromName.equals("PersonalFeed")) {
                    BWdailyBarkAccountActivity.defaultInstance().likedCount.add(likeCount);
                    BWdailyBarkAccountActivity.defaultInstance().likeStatus.add(false);
                    BWdailyBarkAccountActivity.defaultInstance().intentlist.add(intent);
                }else if(fromName.equals("News")){
                    BWdailyBarkNewsActivity.defaultInstance().likedCount.add(likeCount);
                    BWdailyBarkNewsActivity.defaultInstance().likeStatus.add(false);
                    BWdailyBarkNewsActivity.defaultInstance().intentlist.add(intent);
                }
                else {
                    BWdailyBarkHashtagActivity.defaultInstance().likedCount.add(likeCount);
                    BWdailyBarkHashtagActivity.defaultInstance().likeStatus.add(false);
                    BWdailyBarkHashtagActivity.defaultInstance().intentlist.add(intent);
                }
                intent.putExtra("Type", "UnLiked");
                intent.putExtra("postId",newsFeedModelArrayList.get(clickedPosition).getId());
                intent.putExtra("likesCount",likeCount);
                intent.putExtra("isLiked",false);
                intent.putExtra("fromName",fromName);
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // mReceiver is registered for the service's broadcast action on each like, and is
        // unregistered only once replies catch up with clicks.
        context.registerReceiver(mReceiver, new IntentFilter("com.calvavex.miritor.TRIGGER_API"));

        // The button updates at once, before any reply: its text shows the new count and its
        // selected state flips.
        button.setText(String.valueOf(likeCount));
        setLikePressed(button, !button.isSelected());
    }



    /**
     * Multiplies the screen width in pixels by the ratio and truncates: 1080 × 0.75 gives 810, and
     * 1080 × 0.3333 gives 359. Returns 0 if reading the display metrics throws.
     */
    public int getHeight(Context context, double imgRatio) {

        int targetHeight=0;

        try {

            int pWidth = context.getResources().getDisplayMetrics().widthPixels;
            targetHeight = (int) (pWidth * imgRatio);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return targetHeight;
    }


    /**
     * Builds the listener shared by every clickable view. Each click first turns the holder's
     * adapter position into clickedPosition and records the photo height, then dispatches on the
     * view id.
     */
    private void initOnClickListener() {

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final RecyclerViewHolder holder = (RecyclerViewHolder) v.getTag();
                final int position = holder.getAdapterPosition();

                // The photo field is null for a layout without that view, and height_onclick then
                // keeps its previous value.
                if (holder.anypicPhotoView != null) {

                    height_onclick = holder.anypicPhotoView.getHeight();
                    Log.d("height_here", String.valueOf(height_onclick));
                }

                // PersonalFeed subtracts the header: adapter position 1 is list index 0, and the
                // header row itself gives -1.
                if (fromName.equals("PersonalFeed")) {
                    clickedPosition = position - 1;
                }
                else {
                    clickedPosition = position;
                }

                switch (v.getId()) {

                    case R.id.btnLike:

                        try {

                            // Records the tapped row in the screen's pending-like lists before any
                            // request. clickCount is later matched against receiver replies and is
                            // counted only when a request is made.
                            if (global.isNetworkAvailable(context)) {
                                if (fromName.equals("PersonalFeed")) {
                                    BWdailyBarkAccountActivity.defaultInstance().listClickedPos = clickedPosition;
                                    BWdailyBarkAccountActivity.defaultInstance().listPosition.add(clickedPosition);
                                }
                                else if(fromName.equals("News")){
                                    BWdailyBarkNewsActivity.defaultInstance().listClickedPos = clickedPosition;
                                    BWdailyBarkNewsActivity.defaultInstance().listPosition.add(clickedPosition);
                                }
                                else {
                                    BWdailyBarkHashtagActivity.defaultInstance().listClickedPos = clickedPosition;
                                    BWdailyBarkHashtagActivity.defaultInstance().listPosition.add(clickedPosition);
                                }
                                clickCount++;

                                didTapLikePhoto(holder.btnLike);
                            } else {

                                // An offline tap only shows the no-network dialog, whose action
                                // does nothing.
                                new MavAlertDialog(true, "", context.getResources().getString(R.string.network_not_available_message), new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }).show(((FragmentActivity) context).getSupportFragmentManager(), "NoInternetConnection");
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }



                        break;

                    // Comment, container, photo area and post text all open the detail screen with
                    // the same arguments. global.pos is set to the list index first.
                    case R.id.btnComment:



                        try {

                            Log.e("PostId","====== "+newsFeedModelArrayList.get(clickedPosition).getId());
                            Log.e("DogId","====== "+newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_id());
                            Log.e("Thumbnail","====== "+newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail());

                            global.pos = clickedPosition;

                            if (fromName.equals("PersonalFeed")) {

                                Log.e("Original Image","====== "+BWdailyBarkAccountActivity.defaultInstance().map.get("" + clickedPosition));

                                // Liked is tested with Boolean.TRUE.equals, so a null value counts
                                // as not liked. The image argument is whatever the screen's map
                                // holds for this list index.
                                startPhotoDetail(newsFeedModelArrayList.get(clickedPosition).getId(),
                                        BWdailyBarkAccountActivity.defaultInstance().map.get("" + clickedPosition),height_onclick,
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getDog_name(),
                                        Boolean.TRUE.equals(newsFeedModelArrayList.get(clickedPosition).getAttributes().getLiked()),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_likes_count(),
                                        holder.timestampLabel.getText().toString(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getText(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_comments_count());

                            }

                            else if(fromName.equals("News")){

                                Log.e("Original Image","====== "+BWdailyBarkNewsActivity.defaultInstance().map.get("" + clickedPosition));

                                startPhotoDetail(newsFeedModelArrayList.get(clickedPosition).getId(),
                                        BWdailyBarkNewsActivity.defaultInstance().map.get("" + clickedPosition),height_onclick,
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getDog_name(),
                                        Boolean.TRUE.equals(newsFeedModelArrayList.get(clickedPosition).getAttributes().getLiked()),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_likes_count(),
                                        holder.timestampLabel.getText().toString(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getText(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_comments_count());
                            }
                            else {

                                Log.e("Original Image","====== "+BWdailyBarkHashtagActivity.defaultInstance().map.get("" + clickedPosition));

                                startPhotoDetail(newsFeedModelArrayList.get(clickedPosition).getId(),
                                        BWdailyBarkHashtagActivity.defaultInstance().map.get("" + clickedPosition),height_onclick,
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getDog_name(),
                                        Boolean.TRUE.equals(newsFeedModelArrayList.get(clickedPosition).getAttributes().getLiked()),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_likes_count(),
                                        holder.timestampLabel.getText().toString(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getText(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_comments_count());
                            }


                        } catch (Exception e) {

                            e.printStackTrace();
                        }


                        break;

                    // Sharing needs a network. The map URL for the index is stored as the screen's
                    // watermarkImage before btnShareClick runs with the list index.
                    case R.id.btnShare:

                        try{
                            if (global.isNetworkAvailable(context)) {

                                if(fromName.equals("PersonalFeed")) {
                                    BWdailyBarkAccountActivity.defaultInstance().watermarkImage = BWdailyBarkAccountActivity.defaultInstance().map.get("" + clickedPosition);
                                    BWdailyBarkAccountActivity.defaultInstance().btnShareClick(clickedPosition);
                                    Log.e("Share Map Pos", "======= " + BWdailyBarkAccountActivity.defaultInstance().map.get("" + clickedPosition));
                                }
                                else if(fromName.equals("News")){

                                    BWdailyBarkNewsActivity.defaultInstance().watermarkImage = BWdailyBarkNewsActivity.defaultInstance().map.get("" + clickedPosition);
                                    BWdailyBarkNewsActivity.defaultInstance().btnShareClick(clickedPosition);
                                    Log.e("Share Map Pos", "======= " + BWdailyBarkNewsActivity.defaultInstance().map.get("" + clickedPosition));
                                }
                                else {
                                    BWdailyBarkHashtagActivity.defaultInstance().watermarkImage = BWdailyBarkHashtagActivity.defaultInstance().map.get("" + clickedPosition);
                                    BWdailyBarkHashtagActivity.defaultInstance().btnShareClick(clickedPosition);
                                    Log.e("Share Map Pos", "======= " + BWdailyBarkHashtagActivity.defaultInstance().map.get("" + clickedPosition));
                                }
                            }
                            else {

                                new MavAlertDialog(true, "", context.getResources().getString(R.string.network_not_available_message), new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }).show(((FragmentActivity) context).getSupportFragmentManager(), "NoInternetConnection");
                            }


                        }catch (Exception e){
                            e.printStackTrace();
                        }




                        break;


                    case R.id.rlt_container:


                        try {

                            Log.e("PostId","====== "+newsFeedModelArrayList.get(clickedPosition).getId());
                            Log.e("DogId","====== "+newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_id());
                            Log.e("Thumbnail","====== "+newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail());

                            global.pos = clickedPosition;

                            if (fromName.equals("PersonalFeed")) {

                                Log.e("Original Image","====== "+BWdailyBarkAccountActivity.defaultInstance().map.get("" + clickedPosition));

                                startPhotoDetail(newsFeedModelArrayList.get(clickedPosition).getId(),
                                        BWdailyBarkAccountActivity.defaultInstance().map.get("" + clickedPosition),height_onclick,
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getDog_name(),
                                        Boolean.TRUE.equals(newsFeedModelArrayList.get(clickedPosition).getAttributes().getLiked()),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_likes_count(),
                                        holder.timestampLabel.getText().toString(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getText(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_comments_count());

                            }

                            else if(fromName.equals("News")){

                                Log.e("Original Image","====== "+BWdailyBarkNewsActivity.defaultInstance().map.get("" + clickedPosition));

                                startPhotoDetail(newsFeedModelArrayList.get(clickedPosition).getId(),
                                        BWdailyBarkNewsActivity.defaultInstance().map.get("" + clickedPosition),height_onclick,
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getDog_name(),
                                        Boolean.TRUE.equals(newsFeedModelArrayList.get(clickedPosition).getAttributes().getLiked()),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_likes_count(),
                                        holder.timestampLabel.getText().toString(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getText(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_comments_count());
                            }
                            else {

                                Log.e("Original Image","====== "+BWdailyBarkHashtagActivity.defaultInstance().map.get("" + clickedPosition));

                                startPhotoDetail(newsFeedModelArrayList.get(clickedPosition).getId(),
                                        BWdailyBarkHashtagActivity.defaultInstance().map.get("" + clickedPosition),height_onclick,
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getDog_name(),
                                        Boolean.TRUE.equals(newsFeedModelArrayList.get(clickedPosition).getAttributes().getLiked()),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_likes_count(),
                                        holder.timestampLabel.getText().toString(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getText(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_comments_count());
                            }


                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        break;


                    case R.id.rlt_post_layout:

                        try {

                            global.pos = clickedPosition;

                            if (fromName.equals("PersonalFeed")) {

                                Log.e("Original Image","====== "+BWdailyBarkAccountActivity.defaultInstance().map.get("" + clickedPosition));

                                startPhotoDetail(newsFeedModelArrayList.get(clickedPosition).getId(),
                                        BWdailyBarkAccountActivity.defaultInstance().map.get("" + clickedPosition),height_onclick,
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getDog_name(),
                                        Boolean.TRUE.equals(newsFeedModelArrayList.get(clickedPosition).getAttributes().getLiked()),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_likes_count(),
                                        holder.timestampLabel.getText().toString(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getText(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_comments_count());

                            }

                            else if(fromName.equals("News")){

                                Log.e("Original Image","====== "+BWdailyBarkNewsActivity.defaultInstance().map.get("" + clickedPosition));

                                startPhotoDetail(newsFeedModelArrayList.get(clickedPosition).getId(),
                                        BWdailyBarkNewsActivity.defaultInstance().map.get("" + clickedPosition),height_onclick,
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getDog_name(),
                                        Boolean.TRUE.equals(newsFeedModelArrayList.get(clickedPosition).getAttributes().getLiked()),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_likes_count(),
                                        holder.timestampLabel.getText().toString(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getText(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_comments_count());
                            }
                            else {

                                Log.e("Original Image","====== "+BWdailyBarkHashtagActivity.defaultInstance().map.get("" + clickedPosition));

                                startPhotoDetail(newsFeedModelArrayList.get(clickedPosition).getId(),
                                        BWdailyBarkHashtagActivity.defaultInstance().map.get("" + clickedPosition),height_onclick,
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getDog_name(),
                                        Boolean.TRUE.equals(newsFeedModelArrayList.get(clickedPosition).getAttributes().getLiked()),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_likes_count(),
                                        holder.timestampLabel.getText().toString(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getText(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_comments_count());
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }


                        break;

                    case R.id.textPost:

                        try {

                            global.pos = clickedPosition;

                            if (fromName.equals("PersonalFeed")) {

                                Log.e("Original Image","====== "+BWdailyBarkAccountActivity.defaultInstance().map.get("" + clickedPosition));

                                startPhotoDetail(newsFeedModelArrayList.get(clickedPosition).getId(),
                                        BWdailyBarkAccountActivity.defaultInstance().map.get("" + clickedPosition),height_onclick,
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getDog_name(),
                                        Boolean.TRUE.equals(newsFeedModelArrayList.get(clickedPosition).getAttributes().getLiked()),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_likes_count(),
                                        holder.timestampLabel.getText().toString(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getText(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_comments_count());

                            }

                            else if(fromName.equals("News")){

                                Log.e("Original Image","====== "+BWdailyBarkNewsActivity.defaultInstance().map.get("" + clickedPosition));

                                startPhotoDetail(newsFeedModelArrayList.get(clickedPosition).getId(),
                                        BWdailyBarkNewsActivity.defaultInstance().map.get("" + clickedPosition),height_onclick,
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getDog_name(),
                                        Boolean.TRUE.equals(newsFeedModelArrayList.get(clickedPosition).getAttributes().getLiked()),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_likes_count(),
                                        holder.timestampLabel.getText().toString(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getText(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_comments_count());
                            }
                            else {

                                Log.e("Original Image","====== "+BWdailyBarkHashtagActivity.defaultInstance().map.get("" + clickedPosition));

                                startPhotoDetail(newsFeedModelArrayList.get(clickedPosition).getId(),
                                        BWdailyBarkHashtagActivity.defaultInstance().map.get("" + clickedPosition),height_onclick,
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getDog_name(),
                                        Boolean.TRUE.equals(newsFeedModelArrayList.get(clickedPosition).getAttributes().getLiked()),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_likes_count(),
                                        holder.timestampLabel.getText().toString(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getText(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdaily_bark_comments_count());
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }


                        break;

                    // The post's avatar opens that dog's profile, except on the account screen,
                    // where isAccountActivity suppresses it.
                    case R.id.user_thumbnail:

                        try {

                            if (!isAccountActivity) {

                                startUserProfile(
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_id(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_thumbnail(),
                                        newsFeedModelArrayList.get(clickedPosition).getAttributes().getdog_name()
                                );

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;


                    //Header OnClick

                    case R.id.btRequestProfile:

                        // The header buttons act on the account screen whatever fromName is, since
                        // getItemViewType gives a header row only on PersonalFeed.
                        BWdailyBarkAccountActivity.defaultInstance().requestProfileAction();


                        break;

                    case R.id.btSendBarks:

                        // Sending barks asks for confirmation first, and the network is checked
                        // only after the user confirms.
                        String send_barks_msg = context.getResources().getString(R.string.otherdog_sendbarks_message);

                        new MavAlertDialog(send_barks_msg, new Runnable() {
                            @Override
                            public void run() {

                                if(global.isNetworkAvailable(context)) {

                                    BWdailyBarkAccountActivity.defaultInstance().sendBarks();
                                }
                                else {


                                    new MavAlertDialog(true, "", context.getResources().getString(R.string.network_not_available_message), new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    }).show(((FragmentActivity) context).getSupportFragmentManager(), "NoInternetConnection");
                                }

                            }
                        }).show(((FragmentActivity) context).getSupportFragmentManager(), "sendBarks");

                        break;

                    case R.id.btSendMessage:

                        BWdailyBarkAccountActivity.defaultInstance().messageAction();


                        break;

                    case R.id.avatarImageView:

                        // With an activity id from the first post, the header avatar opens the
                        // activity screen after setting global.strWhichActivity to "0" and
                        // strWhichActivityId. Otherwise it triggers imageViewClickAction, unless
                        // the profile is the user's own.
                        if(!activityId.isEmpty()) {

                            global.strWhichActivity = "0";
                            global.strWhichActivityId = activityId;

                            Intent i = new Intent(context, BWactivityActivity.class);
                            context.startActivity(i);
                        }
                        else {

                            if (!BWdailyBarkAccountActivity.mUserID.equals(global.myDogId)) {

                                BWdailyBarkAccountActivity.defaultInstance().imageViewClickAction();

                            }
                        }

                        break;


                    default:
                        break;
                }
            }
        };

    }

    /**
     * Example for ten posts: PersonalFeed gives 12 rows (header, posts, footer), or 11 on the last
     * page. The other screens give 11, or 10 on the last page. An empty list gives the single row
     * from showEmpty.
     */
    @Override
    public int getItemCount() {

        if(newsFeedModelArrayList != null && newsFeedModelArrayList.size() > 0) {

            if (fromName.equals("PersonalFeed")) {

                return !isLastPage ? newsFeedModelArrayList.size() + 2 : newsFeedModelArrayList.size() + 1;

            } else {

                return !isLastPage ? newsFeedModelArrayList.size() + 1 : newsFeedModelArrayList.size();
            }

        }

        if(showEmpty != null){

            return showEmpty.length;
        }

        return 0;
    }


    //this method return the view type so based on the its type we will inflate different view
    @Override
    public int getItemViewType(int position) {


        // Only "HashTag" and "News" get a footer type at position size; any other name apart from
        // PersonalFeed gets Normal there.
        if (position == 0 && fromName.equals("PersonalFeed")) {

            return VIEW_TYPES.Header;
        } else if (fromName.equals("PersonalFeed") && (newsFeedModelArrayList.size() + 1 == position)) {

            return VIEW_TYPES.Footer;

        } else if (((fromName.equals("HashTag")) || (fromName.equals("News"))) && (newsFeedModelArrayList.size() == position)) {

            return VIEW_TYPES.Footer;

        } else {

            return VIEW_TYPES.Normal;
        }
    }




    /**
     * One holder class serves all three layouts. findViewById returns null for an id the inflated
     * layout lacks, so code that touches a view must match the row type it binds.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView usernameView, timestampLabel, textPost;
        private SquareButton btnComment, btnLike, btnShare;
        private ImageView anypicPhotoView;
        private ParseImageView fbPhotoView,avatarImageView;
        private RelativeLayout rltPostLayout, rltLay, rltParentLay, rltContainer;
        private LinearLayout viewOfButton;
        private ImageButton btSendBarks,btSendMessage,btRequestProfile;
        private TextView textCount;

        /**
         * Each view is cast directly to its expected class, so a view with a matching id but a
         * different class would throw while the holder is built.
         */
        RecyclerViewHolder(View v) {
            super(v);

            rltParentLay = (RelativeLayout) v.findViewById(R.id.rlt_parent_view);
            rltContainer = (RelativeLayout) v.findViewById(R.id.rlt_container);
            rltLay = (RelativeLayout) v.findViewById(R.id.rlt_lay);

            fbPhotoView = (ParseImageView) v.findViewById(R.id.user_thumbnail);
            usernameView = (TextView) v.findViewById(R.id.user_name);
            timestampLabel = (TextView) v.findViewById(R.id.timestampLabel);

            btnComment = (SquareButton) v.findViewById(R.id.btnComment);
            btnLike = (SquareButton) v.findViewById(R.id.btnLike);

            anypicPhotoView = (ImageView) v.findViewById(R.id.photo);
            textPost = (TextView) v.findViewById(R.id.textPost);
            btnShare = (SquareButton) v.findViewById(R.id.btnShare);

            rltPostLayout = (RelativeLayout) v.findViewById(R.id.rlt_post_layout);

            avatarImageView = (ParseImageView) v.findViewById(R.id.avatarImageView);
            textCount = (TextView) v.findViewById(R.id.textCount);

            viewOfButton = (LinearLayout) v.findViewById(R.id.viewOfButton);

            btSendBarks = (ImageButton) v.findViewById(R.id.btSendBarks);
            btSendMessage = (ImageButton) v.findViewById(R.id.btSendMessage);
            btRequestProfile = (ImageButton) v.findViewById(R.id.btRequestProfile);
        }

    }


    /**
     * dogId is turned into text by string concatenation, so a null id is sent as "null". The
     * profile screen receives it under User.OBJECT_ID_KEY along with the thumbnail and name.
     */
    private void startUserProfile( Long dogId, String Thumbnail, String name) {

        Intent in = new Intent(context, BWdailyBarkAccountActivity.class);
        in.putExtra(User.OBJECT_ID_KEY, "" + dogId);
        in.putExtra("thumbnail", Thumbnail);
        in.putExtra("dog_name", name);
        Log.e("Adapter Thumbnail", "======" + Thumbnail);

        Log.e("Adapter Dogid", "======" + dogId);

        context.startActivity(in);

    }


    /**
     * height is the photo's laid-out height at tap time, or 0 if it was not yet laid out.
     * HeightRatio is taken from the photo record of the post at clickedPosition.
     */
    private void startPhotoDetail(String PostId,String image, int height, String title, boolean isLike, int likesCount,String time, String thumbnail,String text,int commentCount) {

        // Opens the post detail screen with the row's display values. The timestamp is the
        // relative label already shown on the tapped row, not the raw date.
        Intent i = new Intent(context, BWdailyBarkPostDetailsActivity.class);
        i.putExtra("postID", PostId);
        i.putExtra("name", title);
        i.putExtra("likesCounter", likesCount);
        i.putExtra("isLiked", isLike);
        i.putExtra("timeStamp", time);
        i.putExtra("thumbnail", thumbnail);
        i.putExtra("commentMsg", text);
        i.putExtra("commentCount", commentCount);
        i.putExtra("height", height);
        i.putExtra("originalImage", image);
        // Uses photoRatio, not the HeightRatio field, which holds the ratio of whichever row was
        // bound last.
        i.putExtra("HeightRatio", photoRatio(newsFeedModelArrayList.get(clickedPosition)));

        context.startActivity(i);

    }


    /**
     * Returns the height/width ratio of the post's photo record, or 0.0 when it has none.
     */
    private Double photoRatio(Datum post) {

        // These are the same conditions setupViews uses to size a photo, so a post whose photo was
        // shown gets its height/width ratio here: 800 by 600 gives 0.75. The first matching record
        // wins, and "photos".equals tolerates a null type.
        if (includeFeedModelList != null && post.getRelationships().getPhoto().getData() != null) {

            for (Datum d : includeFeedModelList) {

                if (d.getId().equals(post.getRelationships().getPhoto().getData().getId()) && "photos".equals(d.getType())
                        && !TextUtils.isEmpty(d.getAttributes().getOriginal())
                        && d.getAttributes().getOriginal_x() != 0 && d.getAttributes().getOriginal_y() != 0) {

                    double ydiffer = d.getAttributes().getOriginal_y();
                    double xdiffer = d.getAttributes().getOriginal_x();
                    return ydiffer / xdiffer;
                }
            }
        }
        return 0.0;
    }


    /**
     * Selected state and text colour mark a liked button: white text when selected, dark text
     * otherwise. The view must be a SquareButton, or the cast throws.
     */
    private void setLikePressed(View button, Boolean flag) {

        SquareButton b = (SquareButton) button;

        if (flag) {
            b.setSelected(true);
            b.setTextColor(context.getResources().getColor(R.color.white)
            );
        } else {
            b.setSelected(false);
            b.setTextColor(context.getResources().getColor(R.color.dailybark_darktext));
        }
    }



    /**
     * Handles one broadcast reply per like. It counts the reply, refreshes the post list from the
     * owning screen, stops the service with the oldest queued intent and drops index 0 from all
     * four queues. Example: two quick likes set clickCount to 2; the first reply pops one entry,
     * and the second makes the counts equal, so the queues are cleared and the receiver
     * unregisters.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                try {

                    // Raised before the queues are touched, so a reply that fails later in the try
                    // still counts toward matching clickCount.
                    receiverHitCount++;
                    int Pos = intent.getExtras().getInt("CurrentPosition");
                    int LikesCount = intent.getExtras().getInt("likesCount");
                    boolean isLike = intent.getExtras().getBoolean("isLiked");

                    Log.e("Position No " + Pos, "=== " + LikesCount);
                    Log.e("Position No " + Pos + ", isLiked", "====== " + isLike);

                    if (fromName.equals("PersonalFeed")) {

                        // From here on, the adapter's list reference is the screen's
                        // newsFeedModelList.
                        newsFeedModelArrayList = BWdailyBarkAccountActivity.defaultInstance().newsFeedModelList;

                        // The onReceive context parameter shadows the field, so stopService and
                        // unregisterReceiver use the context passed to the receiver.
                        context.stopService(BWdailyBarkAccountActivity.defaultInstance().intentlist.get(0));

                        BWdailyBarkAccountActivity.defaultInstance().listPosition.remove(0);
                        BWdailyBarkAccountActivity.defaultInstance().likedCount.remove(0);
                        BWdailyBarkAccountActivity.defaultInstance().likeStatus.remove(0);
                        BWdailyBarkAccountActivity.defaultInstance().intentlist.remove(0);
                    }

                    else if(fromName.equals("News")){

                        newsFeedModelArrayList = BWdailyBarkNewsActivity.defaultInstance().newsFeedModelList;

                        context.stopService(BWdailyBarkNewsActivity.defaultInstance().intentlist.get(0));

                        BWdailyBarkNewsActivity.defaultInstance().listPosition.remove(0);
                        BWdailyBarkNewsActivity.defaultInstance().likedCount.remove(0);
                        BWdailyBarkNewsActivity.defaultInstance().likeStatus.remove(0);
                        BWdailyBarkNewsActivity.defaultInstance().intentlist.remove(0);
                    }

                    else {

                        newsFeedModelArrayList = BWdailyBarkHashtagActivity.defaultInstance().newsFeedModelList;

                        context.stopService(BWdailyBarkHashtagActivity.defaultInstance().intentlist.get(0));

                        BWdailyBarkHashtagActivity.defaultInstance().listPosition.remove(0);
                        BWdailyBarkHashtagActivity.defaultInstance().likedCount.remove(0);
                        BWdailyBarkHashtagActivity.defaultInstance().likeStatus.remove(0);
                        BWdailyBarkHashtagActivity.defaultInstance().intentlist.remove(0);
                    }

                    if (clickCount == receiverHitCount) {

                        clickCount = 0;
                        receiverHitCount = 0;
                        if(fromName.equals("PersonalFeed")) {
                            BWdailyBarkAccountActivity.defaultInstance().listPosition.clear();
                            BWdailyBarkAccountActivity.defaultInstance().likedCount.clear();
                            BWdailyBarkAccountActivity.defaultInstance().likeStatus.clear();
                            BWdailyBarkAccountActivity.defaultInstance().intentlist.clear();
                        }
                        else if(fromName.equals("News")){

                            BWdailyBarkNewsActivity.defaultInstance().listPosition.clear();
                            BWdailyBarkNewsActivity.defaultInstance().likedCount.clear();
                            BWdailyBarkNewsActivity.defaultInstance().likeStatus.clear();
                            BWdailyBarkNewsActivity.defaultInstance().intentlist.clear();
                        }
                        else {

                            BWdailyBarkHashtagActivity.defaultInstance().listPosition.clear();
                            BWdailyBarkHashtagActivity.defaultInstance().likedCount.clear();
                            BWdailyBarkHashtagActivity.defaultInstance().likeStatus.clear();
                            BWdailyBarkHashtagActivity.defaultInstance().intentlist.clear();
                        }
                        context.unregisterReceiver(mReceiver);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };



}
