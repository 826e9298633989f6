/*
 * Abstract base activity: a subclass supplies its layout through getLayoutResId, and onCreate
 * inflates it, wires an optional back button, finds the bottom bar fragment and hides that bar
 * while the soft keyboard is open.
 */
package com.miritor.calvavex;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.miritor.ui.activity.notification.KeyboardUtils;
import com.miritor.utility.TouchOnHighlight;

public abstract class BWbaseActivity extends FragmentActivity {

    protected ImageButton backButton;
    protected NewBottomBarFragment bottomBar;

    public abstract int getLayoutResId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        backButton = findViewById(R.id.backButton);
        // Layouts without a backButton view are allowed; the lookup then returns null and no
        // listener is set.
        if (backButton != null) {
            backButton.setOnTouchListener(new TouchOnHighlight(backButton));
            backButton.setOnClickListener(v -> {
                onBackPressed();
            });
        }

        bottomBar = (NewBottomBarFragment) getSupportFragmentManager().findFragmentById(R.id.bottombar_fragment);

        // The bottom bar is shown again when the keyboard closes; a layout without the bar
        // fragment is ignored.
        KeyboardUtils.addKeyboardToggleListener(this, isOpen -> {
            if (bottomBar != null) {
                bottomBar.setVisible(!isOpen);
            }
        });
    }


    /**
     * Back handling here only closes the soft keyboard of the focused view, if there is one.
     */
    @Override
    public void onBackPressed() {
        View view = getCurrentFocus();
        if (view != null) {
            KeyboardUtils.forceCloseKeyboard(view);
        }
    }
}
