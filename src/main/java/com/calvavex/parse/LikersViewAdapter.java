/*
 * Shows a grid of accounts, each with a dog or user name and a thumbnail, and asks the owning
 * screen for more rows when the end of the grid is bound. The list is treated as possibly
 * incomplete while its size is a multiple of 30 and isLastPage is false. In that case one footer
 * row follows the data, and binding that footer calls resetData on the static handler of
 * BWdailyBarkUserActivity or BWdailyBarkLikersActivity, chosen by activityName. requestedSize and
 * advancedSize keep one list size from being requested twice or from advancing the page counter
 * twice. Tapping a row's image opens the account screen.
 */
package com.calvavex.parse;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.BWdailyBarkAccountActivity;
import com.miritor.calvavex.BWdailyBarkLikersActivity;
import com.miritor.calvavex.BWdailyBarkUserActivity;
import com.miritor.calvavex.DailyBarkModels.Datum;
import com.miritor.calvavex.R;
import com.miritor.utility.global;
import com.parse.ParseImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LikersViewAdapter extends RecyclerView.Adapter<LikersViewAdapter.RecyclerViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The second constructor stores the caller's list by reference rather than copying it.
     */
    private ArrayList<Datum> includeList;
    /**
     * When true, getItemCount adds no footer row, so no further page is requested. It is set
     * through the constructor or setLastPage.
     */
    private boolean isLastPage;
    private String activityName;
    private int page = 2;
    /**
     * List size for which a page request was last sent while the network was available. -1 means
     * none yet, so the first eligible footer bind always requests.
     */
    private int requestedSize = -1;
    /**
     * List size at which the page counter was last advanced, or -1 if never. Unlike requestedSize
     * it is updated even without network, so a retry at the same size reuses the page number.
     */
    private int advancedSize = -1;
    /**
     * Rebuilt on every bind by initOnClickListener and shared by all bound image views. Each click
     * finds its row through the view's tag.
     */
    private View.OnClickListener onClickListener;

    /**
     * Starts with an empty list, isLastPage false and a null activityName, which selects the
     * likers branch. With 0 rows getItemCount returns 1, so binding the lone footer at position 0
     * asks for a page straight away.
     */
    public LikersViewAdapter(Context context) {
        this.context=context;
        includeList = new ArrayList<Datum>();
        layoutInflater = LayoutInflater.from(context);
    }

    public LikersViewAdapter(Context context, ArrayList<Datum> listLikers, boolean isLastPage, String activityName) {
        this.context=context;
        this.includeList = listLikers;
        this.isLastPage = isLastPage;
        this.activityName = activityName;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public LikersViewAdapter.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Every view type inflates the same grid cell layout, so the footer row is an ordinary
        // cell that onBindViewHolder leaves unfilled.
        switch (viewType){
            case VIEW_TYPES.Header:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bw_dailybark_user_gridview_item, parent, false);
                return new LikersViewAdapter.RecyclerViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bw_dailybark_user_gridview_item, parent, false);
                return new LikersViewAdapter.RecyclerViewHolder(view);
            case VIEW_TYPES.Footer:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bw_dailybark_user_gridview_item, parent, false);
                return new LikersViewAdapter.RecyclerViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LikersViewAdapter.RecyclerViewHolder holder, int position) {


        // Only the footer row, at position equal to the list size, triggers a load, and only when
        // that size is a multiple of 30 that has not already been requested. Example: with 30 rows
        // and no prior request, binding position 30 passes all three tests. After a successful
        // request requestedSize is 30, so rebinding that footer does nothing until the list grows
        // to 60.
        if (position == includeList.size() && includeList.size() % 30 == 0 && includeList.size() != requestedSize) {
            // True the first time this size is seen. Without network advancedSize is still
            // recorded, so the next retry at the same size leaves currentPage unchanged.
            boolean advance = advancedSize != includeList.size();
            advancedSize = includeList.size();

            // "SearchUsers" selects the user search; any other activityName, null included,
            // selects the likers screen.
            if("SearchUsers".equals(activityName)) {

                // The page counter is advanced once per list size and the current size stored
                // before the request, even when there is no network.
                BWdailyBarkUserActivity.defaultHandler().currentPage = BWdailyBarkUserActivity.defaultHandler().currentPage + (advance ? 1 : 0);
                BWdailyBarkUserActivity.defaultHandler().listClickedPos = includeList.size();

                // requestedSize is set only in the network branch, so an offline attempt is tried
                // again the next time the footer is bound.
                if (global.isNetworkAvailable(context)) {
                    BWdailyBarkUserActivity.defaultHandler().rvGrid.setVisibility(View.VISIBLE);
                    BWdailyBarkUserActivity.defaultHandler().tvEmptyMsg.setText("");
                    BWdailyBarkUserActivity.defaultHandler().tvEmptyMsg.setVisibility(View.GONE);
                    requestedSize = includeList.size();
                    BWdailyBarkUserActivity.defaultHandler().resetData(BWdailyBarkUserActivity.defaultHandler().currentPage, true);
                } else {
                    BWdailyBarkUserActivity.defaultHandler().tvEmptyMsg.setVisibility(View.VISIBLE);
                    BWdailyBarkUserActivity.defaultHandler().tvEmptyMsg.setText(context.getResources().getText(R.string.network_not_available_message));
                    BWdailyBarkUserActivity.defaultHandler().rvGrid.setVisibility(View.GONE);

                }

            } else {

                // Same steps as the search branch, but on the likers handler, whose list view
                // field is gridView rather than rvGrid.
                BWdailyBarkLikersActivity.defaultHandler().currentPage = BWdailyBarkLikersActivity.defaultHandler().currentPage + (advance ? 1 : 0);
                BWdailyBarkLikersActivity.defaultHandler().listClickedPos = includeList.size();

                if (global.isNetworkAvailable(context)) {
                    BWdailyBarkLikersActivity.defaultHandler().gridView.setVisibility(View.VISIBLE);
                    BWdailyBarkLikersActivity.defaultHandler().tvEmptyMsg.setText("");
                    BWdailyBarkLikersActivity.defaultHandler().tvEmptyMsg.setVisibility(View.GONE);
                    requestedSize = includeList.size();
                    BWdailyBarkLikersActivity.defaultHandler().resetData(BWdailyBarkLikersActivity.defaultHandler().currentPage, true);
                } else {
                    BWdailyBarkLikersActivity.defaultHandler().tvEmptyMsg.setVisibility(View.VISIBLE);
                    BWdailyBarkLikersActivity.defaultHandler().tvEmptyMsg.setText(context.getResources().getText(R.string.network_not_available_message));
                    BWdailyBarkLikersActivity.defaultHandler().gridView.setVisibility(View.GONE);

                }
            }
        }

        // The footer row has no data behind it, so only real positions are filled.
        if (position != includeList.size()) {

            Datum datum = includeList.get(position);

            // With null attributes neither name nor image is set, but the click listener below is
            // still attached.
            if (datum.getAttributes()!=null) {

                // The dog name takes precedence over the account name. If neither is set, the
                // name is cleared.
                if (datum.getAttributes().getdog_name()!=null && !TextUtils.isEmpty(datum.getAttributes().getdog_name())) {
                    holder.txtName.setText(includeList.get(position).getAttributes().getdog_name());
                } else if (datum.getAttributes().getName()!=null && !TextUtils.isEmpty(datum.getAttributes().getName())) {
                    holder.txtName.setText(includeList.get(position).getAttributes().getName());

                } else {
                    holder.txtName.setText("");
                }

                // The image source follows the same order as the name: dog thumbnail first, then
                // account thumbnail.
                if (datum.getAttributes().getdog_thumbnail()!=null && !TextUtils.isEmpty(datum.getAttributes().getdog_thumbnail())) {
                    Picasso.get().load(datum.getAttributes().getdog_thumbnail()).placeholder(R.drawable.avatar_placeholder_big).error(R.drawable.avatar_placeholder_big).fit().into(holder.userImageView);

                } else if (datum.getAttributes().getThumbnail()!=null && !TextUtils.isEmpty(datum.getAttributes().getThumbnail())) {
                    Picasso.get().load(datum.getAttributes().getThumbnail()).placeholder(R.drawable.avatar_placeholder_big).error(R.drawable.avatar_placeholder_big).fit().into(holder.userImageView);
                } else {
                    // With a null path Picasso cancels any earlier load into this recycled view
                    // and shows only the placeholder.
                    Picasso.get().load((String) null).placeholder(R.drawable.avatar_placeholder_big).into(holder.userImageView);
                }

            }

            // The holder is stored as the tag so the click handler reads the row's adapter
            // position at tap time, not the position of this bind.
            initOnClickListener();
            holder.userImageView.setOnClickListener(onClickListener);
            holder.userImageView.setTag(holder);
        }
    }

    private void initOnClickListener() {

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = ((RecyclerViewHolder) v.getTag()).getAdapterPosition();
                if (v.getId() == R.id.userImageView && includeList.get(position).getAttributes() != null) {

                    // Dog id and dog thumbnail must both be present to open the dog's profile.
                    // Otherwise the row's own id and account thumbnail are required, and if
                    // neither pair is complete the tap does nothing. The id becomes a String by
                    // concatenation.
                    if (includeList.get(position).getAttributes().getdog_id()!=null && includeList.get(position).getAttributes().getdog_thumbnail()!=null) {
                        startUserProfile(""+includeList.get(position).getAttributes().getdog_id(), includeList.get(position).getAttributes().getdog_thumbnail(), includeList.get(position).getAttributes().getdog_name());

                    } else if (includeList.get(position).getId()!=null && includeList.get(position).getAttributes().getThumbnail()!=null) {

                        startUserProfile(""+includeList.get(position).getId(), includeList.get(position).getAttributes().getThumbnail(), includeList.get(position).getAttributes().getName());

                    }
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        // Adds one footer slot when the size is a multiple of 30 and more pages may exist.
        // Example: 60 rows with isLastPage false gives 61; 45 rows gives 45, and so does 60 with
        // isLastPage true. Zero counts as a multiple, giving 1.
        return  includeList.size() % 30 == 0 && !isLastPage ? includeList.size() + 1 : includeList.size();
    }

    /**
     * Takes effect the next time the RecyclerView calls getItemCount.
     */
    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position one past the data is the footer; every other position is a normal row.
        if (includeList.size() == position)
            return VIEW_TYPES.Footer;
        else
            return VIEW_TYPES.Normal;

    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private ParseImageView userImageView;
        private TextView txtName;
        RelativeLayout rltContainer;

        /**
         * Looks up the image, name and container views once per inflated cell. The image is cast
         * to ParseImageView, so the layout's userImageView must be of that type.
         */
        RecyclerViewHolder(View itemView) {
            super(itemView);

            userImageView = (ParseImageView) itemView.findViewById(R.id.userImageView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            rltContainer = itemView.findViewById(R.id.rlt_container_lay);
        }
    }

    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Header = 1;
        public static final int Footer = 3;
    }

    /**
     * Opens the account screen from the adapter's context, with the id under User.OBJECT_ID_KEY
     * plus thumbnail and name extras. The name may be null.
     */
    private void startUserProfile(String objectId, String thumbnail, String dog_name) {
        Intent intent = new Intent(context, BWdailyBarkAccountActivity.class);
        intent.putExtra(User.OBJECT_ID_KEY, objectId);
        intent.putExtra("thumbnail", thumbnail);
        intent.putExtra("dog_name", dog_name);
        context.startActivity(intent);
    }

}
