/*
 * Lists crop options as rows of the crop_selector layout. Each row shows the option's icon and its
 * title in the app font. Rows are inflated only when no recycled convertView is offered, and are
 * reused after that.
 */
package com.miritor.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritor.calvavex.R;

import java.util.List;

/**
 * Rows of the crop app chooser: each app's icon and name.
 */
public class CropOptionAdapter extends ArrayAdapter<CropOption> {

    /**
     * Built from the constructor's context and used to inflate every new row.
     */
    private final LayoutInflater mInflater;

    public CropOptionAdapter(Context context, List<CropOption> options) {
        super(context, R.layout.crop_selector, options);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is kept as it is. Its icon and text are overwritten below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.crop_selector, parent, false);
        }
        CropOption item = getItem(position);
        // A null item leaves the row as inflated, or as it was last filled when recycled.
        if (item != null) {
            ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(item.icon);
            TextView name = convertView.findViewById(R.id.tv_name);
            name.setText(item.title);
            // Uses the shared font from global, the same one the dialogs in this code apply.
            name.setTypeface(global.FONT_MULI);
        }
        return convertView;
    }
}
