/*
 * Base for pager pages that run init() only once the page is visible to the user and its view
 * exists. Whichever of onActivityCreated and setUserVisibleHint comes last triggers it, and init
 * runs again each time the page becomes visible.
 */
package com.miritor.ui.fragment.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class ViewPagerFragment extends Fragment {

    /**
     * getTagName is called while the base class is being constructed, before subclass fields are
     * assigned, so it must not depend on them.
     */
    private final String TAG = getTagName();
    protected boolean isVisible = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Covers the visibility hint arriving before the view was created.
        if (isVisible) {
            init();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;
        // Initialize only once the view exists and the page is visible
        if (getView() != null && isVisibleToUser) {
            init();
        }
    }

    protected abstract String getTagName();

    protected abstract void init();
}
