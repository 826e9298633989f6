/*
 * Activity that edits one photo by overlaying sticker views and baking them in on save. onCreate
 * loads the photo at edit size and upright, onImageClick adds a sized sticker view, stickerTouch
 * moves it, and save maps each sticker back to photo pixels and draws it. imageToContainer is the
 * one mapping shared by placing and saving, so both depend on photo and photoView's current
 * layout.
 */
package com.miritor.calvavex.photoEdittModule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.miritor.calvavex.BWbaseActivity;
import com.miritor.calvavex.R;
import com.miritor.utility.NetworkUtil;
import com.miritor.utility.ServiceLauncher;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photo editor for a Daily Bark post. It shows the photo at "selectedImagePath" with the sticker
 * grid (StickersFragment) below it: a tapped sticker is placed over the photo, can be dragged, and
 * is removed with a long press. Save draws the stickers onto the photo, writes a JPEG to
 * cache/temp and returns RESULT_OK with its path in the "imagePath" extra.
 */
public class PhotoEditorActivity extends BWbaseActivity implements ImageAdapter.OnImageClickListener {

    /** Longest side of the photo that is edited and saved. */
    private static final int MAX_SIDE = 1600;

    /**
     * Holds photoView and one ImageView per placed sticker; a child counts as a sticker only by
     * carrying a Bitmap tag.
     */
    private FrameLayout photoContainer;
    private ImageView photoView;
    private Bitmap photo;
    private String selectedImagePath;
    /**
     * True for a picked image, which save never deletes; otherwise a source inside the cache
     * folder is removed after saving.
     */
    private boolean isGallery;

    @Override
    public int getLayoutResId() {
        return R.layout.bw_photo_editor_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(), global.FONT_MULI, true);
        selectedImagePath = getIntent().getStringExtra("selectedImagePath");
        isGallery = getIntent().getBooleanExtra("is_gallery", false);
        photoContainer = (FrameLayout) findViewById(R.id.photoContainer);
        photoView = (ImageView) findViewById(R.id.photoView);
        photo = selectedImagePath == null ? null : loadPhoto(selectedImagePath);
        if (photo == null) {
            Toast.makeText(this, getString(R.string.error_retry), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setImageBitmap(photo);

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnTouchListener(new TouchOnHighlight(btnSave));
        btnSave.setOnClickListener(v -> save());

        // Only on first creation: after a recreation the fragment manager restores the existing
        // fragment, which a new transaction here would replace.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.stickersContainer, StickersFragment.newInstance()).commit();
        }
        // The service does nothing when the cached stickers are already synced today.
        if (NetworkUtil.isNetworkAvailable(this)) {
            ServiceLauncher.checkStickers(this);
        }
    }

    /** Decodes the photo at most MAX_SIDE on its longer side, upright per its EXIF orientation. */
    private Bitmap loadPhoto(String path) {
        Bitmap bitmap = global.decodeBitmapFromFile(path, MAX_SIDE, MAX_SIDE);
        if (bitmap == null) return null;
        // Shrinks but never enlarges: a decode of 3200x2400 gives scale 0.5 and 1600x1200, while
        // 1200x900 keeps scale 1.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        try {
            // Reading EXIF can throw; the exception is printed and the photo is kept unrotated,
            // scaled as already set.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Rotation is added after the scale, and createBitmap sizes the result to the mapped
            // bounds, so a 90 or 270 degree turn swaps width and height.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) matrix.postRotate(90);
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) matrix.postRotate(180);
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) matrix.postRotate(270);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return matrix.isIdentity() ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Maps photo pixels to photoContainer coordinates. */
    private Matrix imageToContainer() {
        // Needs photoView laid out. preScale turns photo pixels into drawable units, the image
        // matrix maps those into the view, and postTranslate adds the view's position and padding:
        // a 1600-wide photo fitted into 800 pixels gives scale 0.5, so photo x 400 lands at 200
        // plus that offset.
        Matrix matrix = new Matrix(photoView.getImageMatrix());
        Drawable drawable = photoView.getDrawable();
        matrix.preScale((float) drawable.getIntrinsicWidth() / photo.getWidth(), (float) drawable.getIntrinsicHeight() / photo.getHeight());
        matrix.postTranslate(photoView.getLeft() + photoView.getPaddingLeft(), photoView.getTop() + photoView.getPaddingTop());
        return matrix;
    }

    /** A tapped sticker goes in the middle of the shown photo, a third of its width wide. */
    @Override
    public void onImageClick(Bitmap sticker) {
        RectF shown = new RectF(0, 0, photo.getWidth(), photo.getHeight());
        imageToContainer().mapRect(shown);
        // A third of the shown width, keeping the sticker's aspect: 900 shown gives 300 wide, and
        // a 200x100 sticker then gets 300*100/200 = 150 high. Both are at least 1 pixel.
        int width = Math.max(1, (int) (shown.width() / 3));
        int height = Math.max(1, width * sticker.getHeight() / sticker.getWidth());
        ImageView stickerView = new ImageView(this);
        stickerView.setImageBitmap(sticker);
        // The tag keeps the full bitmap: save draws from it and uses it to tell stickers from
        // photoView.
        stickerView.setTag(sticker);
        stickerView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        stickerView.setX(shown.centerX() - width / 2f);
        stickerView.setY(shown.centerY() - height / 2f);
        stickerView.setOnTouchListener(stickerTouch);
        stickerView.setOnLongClickListener(v -> {
            photoContainer.removeView(v);
            return true;
        });
        photoContainer.addView(stickerView);
    }

    /** Drags a sticker; a press without movement is left to the long-press removal. */
    private final View.OnTouchListener stickerTouch = new View.OnTouchListener() {
        private float dx, dy, downX, downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dx = v.getX() - event.getRawX();
                    dy = v.getY() - event.getRawY();
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // bringToFront also moves the view last among photoContainer's children, which
                    // is the order save draws stickers in.
                    v.bringToFront();
                    // Returning false lets the view's own touch handling run; as the view is
                    // long-clickable it takes the gesture, so MOVE events still reach this
                    // listener and the long press can fire.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    // Once the finger strays past the touch slop the pending long press is
                    // cancelled, so dragging never deletes the sticker.
                    if (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop) {
                        v.cancelLongPress();
                    }
                    v.setX(event.getRawX() + dx);
                    v.setY(event.getRawY() + dy);
                    return true;
                default:
                    return false;
            }
        }
    };

    /** Draws the stickers onto the photo in their stacking order and returns the saved file. */
    private void save() {
        // A mutable ARGB_8888 copy, since Canvas needs a mutable bitmap; the shown photo is left
        // unchanged.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Matrix containerToImage = new Matrix();
        // The inverse sends container coordinates back to photo pixels: at scale 0.5 a 300-wide
        // sticker becomes 600 photo pixels wide.
        imageToContainer().invert(containerToImage);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < photoContainer.getChildCount(); i++) {
            View child = photoContainer.getChildAt(i);
            if (!(child.getTag() instanceof Bitmap)) continue;
            RectF rect = new RectF(child.getX(), child.getY(),
                    child.getX() + child.getLayoutParams().width, child.getY() + child.getLayoutParams().height);
            containerToImage.mapRect(rect);
            canvas.drawBitmap((Bitmap) child.getTag(), null, rect, paint);
        }
        File dir = new File(getCacheDir(), "temp");
        dir.mkdirs();
        // Named from the time to the second, so two saves within the same second write the same
        // file.
        File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_edited.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            // On a write failure the editor stays open with no result set, so Save can be tried
            // again.
            Toast.makeText(this, getString(R.string.error_retry), Toast.LENGTH_LONG).show();
            return;
        }
        // A camera shot is this app's own temporary file; the edited copy replaces it.
        File source = new File(selectedImagePath);
        // Deletes the source only when it is not a picked image, lies under the cache folder and
        // is not the new file itself.
        if (!isGallery && source.getAbsolutePath().startsWith(getCacheDir().getAbsolutePath()) && !source.equals(file)) {
            source.delete();
        }
        Intent data = new Intent();
        data.putExtra("imagePath", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }
}
