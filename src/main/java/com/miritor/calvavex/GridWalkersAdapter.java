/*
 * Adapts a list of marker items to grid cells, each showing a name, a distance, a network-loaded
 * photo, sitter and walker icons, and a premium border. getView inflates a cell only when no
 * recycled view is offered. It caches the child views in a ViewHolder stored as the view's tag,
 * then rebinds the fields from the item at that position on every call. A default image set
 * through setImageResource applies to each cell bound after the call. Each flag arrives as a
 * string and counts as set only when it equals "true" exactly.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miritor.utility.NetworkSquareImageView;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.util.List;

public class GridWalkersAdapter extends BaseAdapter {

    private Context mContext;
    private int layoutResourceId;
    private List<BWclassActivityMarkerItem> items;
    /**
     * Obtained from VolleySingleton in the constructor and handed to every cell's setImageUrl
     * call.
     */
    ImageLoader mImageLoader;

    /**
     * Placeholder drawable id for the photo. 0 means none was set, so getView leaves the image
     * view's own default as it is.
     */
    private int imageResource=0;

    public GridWalkersAdapter(Context mContext, int layoutResourceId, List<BWclassActivityMarkerItem> items) {
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    // Here's where you'll get each of the desired elements
    // onto your instance of ViewHolder for future use
    static class ViewHolder {
        TextView name;
        ImageView isSitter;
        ImageView isWalker;
        NetworkSquareImageView image;
        TextView distance;
        RelativeLayout border_premium;

    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        BWclassActivityMarkerItem item = (BWclassActivityMarkerItem) getItem(pos);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);
            // The bullet column width is set once, at inflation, because recycled cells keep their
            // layout params. It is one sixteenth of global.wid, with integer division truncating:
            // a width of 1080 gives 67.
            LinearLayout bulletLayout = (LinearLayout) convertView.findViewById(R.id.linearBullet);
            ViewGroup.LayoutParams params = bulletLayout.getLayoutParams();
            params.width =global.wid/16;
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.image = (NetworkSquareImageView) convertView.findViewById(R.id.picView);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.txtDistance);
            viewHolder.isSitter = (ImageView) convertView.findViewById(R.id.wessImageView);
            viewHolder.isWalker = (ImageView) convertView.findViewById(R.id.weswImageView);
            viewHolder.border_premium= (RelativeLayout) convertView.findViewById(R.id.border_premium);
            if (item.getIssitter().equals("true"))
                viewHolder.isSitter.setVisibility(View.VISIBLE);
            else
                viewHolder.isSitter.setVisibility(View.GONE);

            if (item.getIswalker().equals("true"))
                viewHolder.isWalker.setVisibility(View.VISIBLE);
            else
                viewHolder.isWalker.setVisibility(View.GONE);

            // If getPremium() returns null, equals throws a NullPointerException that is caught
            // here, and the border keeps the visibility it had.
            try{
                if (item.getPremium().equals("true"))
                    viewHolder.border_premium.setVisibility(View.VISIBLE);
                else
                    viewHolder.border_premium.setVisibility(View.INVISIBLE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Finally, lets save the ViewHolder where it belongs!
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        Log.v("PREMIUM",item.getPremium());
        try{
            // Premium is re-checked on every bind so a recycled cell drops the previous item's
            // border. INVISIBLE keeps the border's layout space, while the flag icons below use
            // GONE and collapse.
            if (item.getPremium().equals("true"))
                viewHolder.border_premium.setVisibility(View.VISIBLE);
            else
                viewHolder.border_premium.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // Only a nonzero id replaces the default image, so calling setImageResource(0) cannot
        // clear one already set on a cell.
        if (imageResource!=0)
            viewHolder.image.setDefaultImageResId(imageResource);


        viewHolder.image.setAdjustViewBounds(true);
        // The URL is set on every bind so a recycled cell requests the current item's photo
        // instead of keeping the old one.
        viewHolder.image.setImageUrl(item.getUrlphotosmall(),mImageLoader);
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);


        viewHolder.name.setText(item.getTitle());
        viewHolder.distance.setText(item.getDistance());
        // Flags are reapplied here for every bind, so recycled cells show the current item's
        // icons. Any value other than exactly "true" hides the icon. These checks are not inside a
        // try block, so a null flag throws out of getView.
        if (item.getIssitter().equals("true"))
            viewHolder.isSitter.setVisibility(View.VISIBLE);
        else
            viewHolder.isSitter.setVisibility(View.GONE);

        if (item.getIswalker().equals("true"))
            viewHolder.isWalker.setVisibility(View.VISIBLE);
        else
            viewHolder.isWalker.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Cells already bound keep their old default until the grid binds them again.
     */
    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }


}
