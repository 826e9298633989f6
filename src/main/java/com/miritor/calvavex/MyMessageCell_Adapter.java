/*
 * Shows message rows, each with a dog picture loaded by URL, a name, the message text and a marker
 * for pending messages. getView inflates the row and caches its four views in a ViewHolder on
 * first use, then reuses them from the tag. Every call rebinds the URL, texts, marker and click
 * listener, so a recycled row keeps nothing from its previous message. Tapping the picture opens
 * that dog's profile screen.
 */
package com.miritor.calvavex;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.miritor.utility.NetworkSquareImageView;
import com.miritor.utility.SquareImageView;
import com.miritor.utility.VolleySingleton;

import java.util.List;

public class MyMessageCell_Adapter extends BaseAdapter {

    ImageLoader mImageLoader;

    private Context mContext;
    private List<BWclassMessages> messages;
    private int layoutResourceId;

    public MyMessageCell_Adapter(Context c, int resourceId,List<BWclassMessages> ap) {
        mContext = c;
        // Loader taken from VolleySingleton and passed to every row's picture when its URL is set.
        mImageLoader = VolleySingleton.getInstance(this.mContext).getImageLoader();
        messages = ap;
        layoutResourceId=resourceId;
    }

    public int getCount() {
        return messages.size();
    }

    public Object getItem(int position) {
        return messages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder{
        TextView   name;
        TextView   text;
        NetworkSquareImageView image;
        SquareImageView statusImageView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final BWclassMessages mess = (BWclassMessages) this.getItem(position);

        ViewHolder holder = null;

        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txtDogName);
            holder.text = (TextView) convertView.findViewById(R.id.txtMessage);
            holder.image = (NetworkSquareImageView) convertView.findViewById(R.id.dogImageView);
            holder.statusImageView =(SquareImageView)convertView.findViewById(R.id.statusImageView);

            convertView.setTag(holder);

        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.image.setAdjustViewBounds(true);
        holder.image.setImageUrl(mess.getImage(), mImageLoader);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The dog id goes on the image view's own tag, while the ViewHolder stays on convertView's
        // tag, so the two do not clash.
        holder.image.setTag(mess.getDogid());

        holder.name.setText(mess.getName());
        holder.text.setText(mess.getText());
        // getStatus must not be null. Any status other than "pending" hides the marker with
        // INVISIBLE, which keeps its space so the rows stay aligned.
        if (mess.getStatus().equals("pending"))
            holder.statusImageView.setVisibility(View.VISIBLE);
        else
            holder.statusImageView.setVisibility(View.INVISIBLE);


        // A new listener replaces the old one on each bind and captures this call's message, so a
        // tap on a recycled row opens the dog it now shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String packageName =mContext.getPackageName();
                Intent i = new Intent(mContext, BWdailyBarkOtherProfileActivity.class);
                // The extra key is the package name plus ".dogid", for example
                // "com.miritor.calvavex.dogid" when the package matches the source package; the
                // profile screen must read the same key.
                i.putExtra(packageName+".dogid", mess.getDogid().toString());
                mContext.startActivity(i);
            }
        });

        return convertView;
    }

}
