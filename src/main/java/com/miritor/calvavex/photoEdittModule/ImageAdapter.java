/*
 * RecyclerView adapter that copies a sticker list, sorts it, and shows each sticker file in a
 * square padded cell loaded by Glide. The tap handler decodes the same file again at full size and
 * passes that bitmap to the single listener, which may be unset.
 */
package com.miritor.calvavex.photoEdittModule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miritor.dto.StickerDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of cached sticker PNGs, sorted by group order then order. A tap decodes the sticker file and
 * hands the bitmap to the OnImageClickListener (the photo editor).
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    public interface OnImageClickListener {
        void onImageClick(Bitmap image);
    }

    private final Context context;
    /**
     * The adapter's own copy: later changes to the list given to updateStickers do not show until
     * it is called again.
     */
    private final List<StickerDto> stickers = new ArrayList<>();
    private OnImageClickListener listener;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public void updateStickers(List<StickerDto> list) {
        stickers.clear();
        stickers.addAll(list);
        // Ordering comes entirely from StickerDto's natural ordering, its compareTo.
        Collections.sort(stickers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Square cell: the height follows the column width.
        ImageView image = new ImageView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 8 dp of padding in pixels, truncated: density 2.75 gives 22.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        image.setPadding(pad, pad, pad, pad);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final StickerDto sticker = stickers.get(position);
        Glide.with(context).load(new File(sticker.getPath())).into(holder.image);
        // The click listener is set again on every bind, so a recycled cell always reacts with the
        // sticker it currently shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decoded synchronously on the main thread at the file's full size; a file that
                // fails to decode gives null and the tap is dropped.
                Bitmap bitmap = BitmapFactory.decodeFile(sticker.getPath());
                if (listener != null && bitmap != null) {
                    listener.onImageClick(bitmap);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public long getItemId(int position) {
        // Item id from the id's hash code: a null id throws, and two ids with the same hash share
        // an item id.
        return stickers.get(position).getId().hashCode();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
