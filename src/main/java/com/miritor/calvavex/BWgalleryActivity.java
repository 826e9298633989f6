/*
 * Shows a set of image URLs full-screen, one page each, in a swipeable pager with a "n / total"
 * counter. The adapter creates an ImageView for each page and loads it with Glide. The page-change
 * listener and the first setup both update the counter through showCounter.
 */
package com.miritor.calvavex;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.global;

/**
 * Full-screen pager over the image URLs of extra "IMAGES" (String[]), opened at extra "POSITION".
 */
public class BWgalleryActivity extends FragmentActivity {

    private String[] images;
    private TextView txtCounter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_gallery_activity);

        global.setAppFont((ViewGroup) findViewById(android.R.id.content).getRootView(),
                global.FONT_MULI, true);

        // A missing extra becomes an empty array, so the pager has no pages and the counter is
        // blank.
        images = getIntent().getStringArrayExtra("IMAGES");
        if (images == null) {
            images = new String[0];
        }
        // Clamps the start page into range. With 5 images, 7 becomes 4 and -2 becomes 0. With
        // none, min gives -1 and max lifts it to 0.
        int position = Math.max(0, Math.min(getIntent().getIntExtra("POSITION", 0), images.length - 1));

        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnTouchListener(new TouchOnHighlight(backButton));
        backButton.setOnClickListener(v -> finish());

        txtCounter = (TextView) findViewById(R.id.txtCounter);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its ImageView, as returned by instantiateItem.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A new view is made for each page and removed again in destroyItem, so the pager
                // holds views only for the pages it keeps.
                ImageView image = new ImageView(BWgalleryActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(BWgalleryActivity.this).load(images[position]).into(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });
        // With smoothScroll false the pager jumps straight to the page. The direct call then sets
        // the counter for the opening page without relying on the listener.
        pager.setCurrentItem(position, false);
        showCounter(position);
    }

    private void showCounter(int position) {
        // Shown one-based, so page 2 of 5 reads "3 / 5"; an empty array shows "".
        txtCounter.setText(images.length == 0 ? "" : (position + 1) + " / " + images.length);
    }
}
