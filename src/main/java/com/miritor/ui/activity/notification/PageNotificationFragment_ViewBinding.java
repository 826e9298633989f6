/*
 * Binds the notification fragment's list, swipe-to-refresh container and empty-list message from
 * its inflated view, and clears those references again on unbind. The constructor must run after
 * the fragment's view exists. Each binding can be unbound only once.
 */
package com.miritor.ui.activity.notification;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritor.calvavex.R;

/**
 * ButterKnife's binding for PageNotificationFragment (annotation processing is off in this build):
 * looks up its views, and unbind clears them.
 */
public class PageNotificationFragment_ViewBinding implements Unbinder {
	/**
	 * Set until unbind runs. Null afterwards marks the binding as cleared.
	 */
	private PageNotificationFragment target;

	@UiThread
	public PageNotificationFragment_ViewBinding(PageNotificationFragment target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is missing from source or the view is not of the
		// given class. The quoted text names the field in that error.
		target.conversationsList = Utils.findRequiredViewAsType(source, R.id.conversationsList, "field 'conversationsList'", RecyclerView.class);
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
		target.tvEmptyMsg = Utils.findRequiredViewAsType(source, R.id.tv_empty_list_msg, "field 'tvEmptyMsg'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		// Copied to a local so the field can be nulled before the fragment's fields are cleared.
		PageNotificationFragment target = this.target;
		if (target == null) {
			// A second unbind on the same binding ends here.
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.conversationsList = null;
		target.swipeRefreshLayout = null;
		target.tvEmptyMsg = null;
	}
}
