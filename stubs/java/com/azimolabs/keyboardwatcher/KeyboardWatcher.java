// Stand-in for azimolabs' KeyboardWatcher: tells when the soft keyboard opens or closes, from the visible height of the activity's content view.
package com.azimolabs.keyboardwatcher;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardWatcher {

    public interface OnKeyboardToggleListener {
        void onKeyboardShown(int keyboardSize);

        void onKeyboardClosed();
    }

    private final View rootView;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::onGlobalLayout;
    private OnKeyboardToggleListener listener;
    private int fullHeight;
    private boolean keyboardShown;

    /**
     * Unlike the library, which throws IllegalArgumentException when the activity's
     * windowSoftInputMode lacks adjustResize, this stub registers its layout listener on any
     * activity.
     */
    public KeyboardWatcher(Activity activity) {
        rootView = activity.findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setListener(OnKeyboardToggleListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        listener = null;
    }

    private void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = visible.height();
        if (height > fullHeight) fullHeight = height;
        int keyboardHeight = fullHeight - height;
        boolean shown = keyboardHeight > fullHeight / 5;
        if (shown == keyboardShown || listener == null) return;
        keyboardShown = shown;
        if (shown) listener.onKeyboardShown(keyboardHeight);
        else listener.onKeyboardClosed();
    }
}
