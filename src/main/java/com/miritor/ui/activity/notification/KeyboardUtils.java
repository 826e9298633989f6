package com.miritor.ui.activity.notification;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers. The keyboard counts as open while the window's visible frame is more
 * than 200 dp shorter than the root view.
 */
public class KeyboardUtils {

    private static final float KEYBOARD_MIN_DP = 200f;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private KeyboardUtils() {
    }

    /**
     * Calls listener once with the current state, then on every change, for as long as the
     * activity's views exist.
     */
    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        if (root == null || listener == null) return;
        final float density = activity.getResources().getDisplayMetrics().density;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean wasVisible;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int diff = root.getRootView().getHeight() - r.height();
                boolean visible = diff / density > KEYBOARD_MIN_DP;
                if (wasVisible == null || visible != wasVisible) {
                    wasVisible = visible;
                    listener.onToggleSoftKeyboard(visible);
                }
            }
        });
    }

    public static void forceCloseKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
