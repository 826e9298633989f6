/*
 * Lists Parse users other than the signed-in one, optionally filtered by display name, with a
 * load-more cell for paging. The factory's create method supplies the query the adapter runs.
 * getItemView fills a cached ViewHolder with the medium profile picture and the display name.
 * Tapping the picture opens the account screen for that user.
 */
package com.calvavex.parse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritor.calvavex.BWdailyBarkAccountActivity;
import com.miritor.calvavex.R;
import com.parse.ParseFile;
import com.parse.ParseImageView;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.parse.ParseUser;

public class UserViewAdapter extends ParseQueryAdapter<ParseUser> {

    private Context mContext;


    public UserViewAdapter(Context context, final String searchText) {
        super(context, new ParseQueryAdapter.QueryFactory<ParseUser>() {
            public ParseQuery<ParseUser> create() {
                ParseQuery<ParseUser> mainQuery = ParseUser.getQuery();
                ParseUser currentUser = ParseUser.getCurrentUser ();
                // With no signed-in user the filter is objectId not equal to null, which excludes
                // no saved user.
                mainQuery.whereNotEqualTo(User.OBJECT_ID_KEY,
                        currentUser != null ? currentUser.getObjectId() : null);

                if ( searchText != null && !searchText.equals ("") ){

                    // whereMatches treats the search text as a regular expression with the i flag,
                    // so matching ignores case and characters such as . or * act as patterns. For
                    // example, "bo" matches both "Bob" and "Hobo".
                    mainQuery.whereMatches(User.DISPLAY_NAME_KEY,
                            searchText, "i");
                }
                // CACHE_THEN_NETWORK can deliver results twice, first from the cache and then from
                // the network.
                mainQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                mainQuery.orderByAscending(User.DISPLAY_NAME_KEY);
                return mainQuery;
            }
        });
        mContext = context;
    }

    public UserViewAdapter(Context context, ParseQueryAdapter.QueryFactory<ParseUser> queryFactory) {
        super(context, queryFactory);
        mContext = context;
    }

    @Override
    public View getNextPageView(View v, ViewGroup parent) {
        // The load-more cell is inflated and labelled only when no view is recycled, since a
        // recycled view already carries the text.
        if (v == null) {
            v = View.inflate(getContext(), R.layout.bw_dailybark_loadmore_cell, null);
            TextView textView = v.findViewById(R.id.txtLoadMore);
            String localizedLoadMore = getContext().getString(R.string.db_loadmore_bauwower);
            textView.setText(localizedLoadMore);
        }
        return v;
    }

    @Override
    public View getItemView (final ParseUser user, View view, ViewGroup parent){
        ViewHolder holder;

        if (view == null) {
            view = View.inflate(getContext(), R.layout.bw_dailybark_user_gridview_item,
                    null);
            holder = new ViewHolder();


            holder.userImageView = (ParseImageView) view
                    .findViewById(R.id.userImageView);

            // The placeholder is set once per inflated view and shows while loadInBackground
            // fetches the file.
            holder.userImageView.setPlaceholder(getContext().getResources().getDrawable(
                    R.drawable.avatar_placeholder_big));
            holder.txtName = view.findViewById(R.id.txtName);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }

        super.getItemView(user, view, parent);


        ParseFile photoFile = user.getParseFile(User.PROFILE_PIC_MEDIUM_KEY);
        // Without a medium picture the placeholder resource is set directly, replacing any image
        // left from a recycled row.
        if (photoFile != null) {
            holder.userImageView.setParseFile(photoFile);
            holder.userImageView.loadInBackground();
        }
        else {
            holder.userImageView.setImageResource(R.drawable.avatar_placeholder_big);
        }
        holder.txtName.setText(user.getString(User.DISPLAY_NAME_KEY));

        // A new listener per bind captures this row's user, so a recycled view opens the user it
        // now shows.
        holder.userImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startUserProfile(user);
            }
        });

        return view;
    }

    private void startUserProfile(final ParseUser user) {

        // No profile screen for the current user
        if ( user.getObjectId().equals(ParseUser.getCurrentUser ()
                .getObjectId() )){
            return;
        }

        // Already in the profile screen
        if (mContext
                .getClass() == BWdailyBarkAccountActivity.class) {
            return;
        }

        Intent intent = new Intent(mContext, BWdailyBarkAccountActivity.class);
        intent.putExtra(User.OBJECT_ID_KEY, user.getObjectId());
        mContext.startActivity(intent);

    }

    static class ViewHolder {
        ParseImageView userImageView;
        TextView txtName;
    }

}
