/*
 * All the work happens once in onCreate: decode, centre crop, optional scale, then show. The Done
 * button only publishes that finished bitmap through the shared static global.bmp, so the caller
 * must read it there, not from result extras.
 */
package com.miritor.calvavex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;

/**
 * Crops the photo at the "image" path to the centre area of the requested aspect ("aspectX" and
 * "aspectY", square by default), scaled to "outputX" x "outputY" when given. Done hands the result
 * over in global.bmp with RESULT_OK; back cancels.
 */
public class CropImageIntent extends BWbaseActivity {

    /**
     * Caps both the decode size and, when no output size is given, the longer side of the result.
     */
    private static final int MAX_SIDE = 1080;

    private Bitmap cropped;

    @Override
    public int getLayoutResId() {
        return R.layout.bw_crop_image_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("image");
        Bitmap source = path == null ? null : global.decodeBitmapFromFile(path, MAX_SIDE, MAX_SIDE);
        // A missing extra or an undecodable file both end here with RESULT_CANCELED.
        if (source == null) {
            Toast.makeText(this, getString(R.string.error_retry), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Clamped to at least 1 so a zero or negative extra cannot divide by zero below.
        int aspectX = Math.max(1, getIntent().getIntExtra("aspectX", 1));
        int aspectY = Math.max(1, getIntent().getIntExtra("aspectY", 1));
        // The largest centred area of the aspect that fits in the photo.
        int width = source.getWidth();
        int height = width * aspectY / aspectX;
        // Example, aspect 3:4 on a 1000x800 photo: height 1000*4/3 = 1333 is too tall, so height
        // becomes 800 and width 800*3/4 = 600; the crop then starts at x (1000-600)/2 = 200, y 0.
        // Integer division truncates.
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * aspectX / aspectY;
        }
        cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        int outputX = getIntent().getIntExtra("outputX", 0);
        int outputY = getIntent().getIntExtra("outputY", 0);
        // Without both output sizes the crop keeps its own size, shrunk but never enlarged so its
        // longer side is at most 1080: a 1600x1200 crop gives scale 0.675 and 1080x810.
        if (outputX <= 0 || outputY <= 0) {
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(width, height));
            outputX = Math.round(width * scale);
            outputY = Math.round(height * scale);
        }
        if (outputX != width || outputY != height) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        ((ImageView) findViewById(R.id.cropImageView)).setImageBitmap(cropped);

        Button btnDone = (Button) findViewById(R.id.btnCropDone);
        btnDone.setOnTouchListener(new TouchOnHighlight(btnDone));
        btnDone.setOnClickListener(v -> {
            global.bmp = cropped;
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }
}
