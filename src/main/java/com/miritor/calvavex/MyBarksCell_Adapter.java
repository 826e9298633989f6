/*
 * Binds BWdog entries to list rows with a name, a network-loaded photo and two buttons. Each bind
 * tags the photo and both buttons with the dog's id, so a handler reading a view's tag can tell
 * which dog the row shows. The photo's click listener, set here, opens the other-profile screen
 * with the dog id as a string extra. Recycled rows are reused through a ViewHolder stored as the
 * view's tag.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miritor.utility.NetworkSquareImageView;
import com.miritor.utility.VolleySingleton;

import java.util.List;

public class MyBarksCell_Adapter extends BaseAdapter {

    private Context mContext;
    private int layoutResourceId;
    private List<BWdog> barks;
    ImageLoader mImageLoader;

    public MyBarksCell_Adapter(Context mContext, int layoutResourceId, List<BWdog> barks) {
        this.mContext = mContext;
        this.mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
        this.barks = barks;
        this.layoutResourceId = layoutResourceId;
    }

    public int getCount() {
        return barks.size();
    }

    public Object getItem(int position) {
        return barks.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // Here's where you'll get each of the desired elements
    // onto your instance of ViewHolder for future use
    static class ViewHolder {



        TextView name;
        NetworkSquareImageView image;
        Button btnBarkBack;
        Button btnBarkClose;

    }

    public View getView(int pos, View convertView, ViewGroup parent) {

        BWdog bark = (BWdog) getItem(pos);
        ViewHolder viewHolder;
        if (convertView == null) {


            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.txtDogName);
            viewHolder.image = (NetworkSquareImageView) convertView.findViewById(R.id.dogImageView);
            viewHolder.btnBarkBack= (Button) convertView.findViewById(R.id.btnBarkBack);
            viewHolder.btnBarkClose = (Button) convertView.findViewById(R.id.btnBarkClose);

            // Finally, lets save the ViewHolder where it belongs!
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.image.setAdjustViewBounds(true);
        viewHolder.image.setImageUrl(bark.getImage(), mImageLoader);
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The tags hold the id object itself, while the photo's listener below reads the id from
        // the captured bark instead.
        viewHolder.image.setTag(bark.getDogid());
        viewHolder.name.setText(bark.getName());

        viewHolder.btnBarkBack.setTag(bark.getDogid());
        viewHolder.btnBarkClose.setTag(bark.getDogid());

        // The listener is replaced on each bind and captures this row's bark, so a recycled row
        // opens the dog it currently shows.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = mContext.getPackageName();
                Intent intent = new Intent(mContext,BWdailyBarkOtherProfileActivity.class);
                // The extra key is the package name plus ".dogid", and the value is the id's
                // toString, so the receiving screen must read a string under that key.
                intent.putExtra(packageName + ".dogid", bark.getDogid().toString());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }
}
