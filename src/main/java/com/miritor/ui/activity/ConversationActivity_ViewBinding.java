/*
 * Connects the activity's annotated fields and click handlers to the views of its layout through
 * ButterKnife's helpers. The constructor looks up each required view by id, stores it in the
 * activity and attaches click listeners that forward to onSendClick, onBackClick, delete and
 * cancel. unbind undoes all of this and may be called only once.
 */
package com.miritor.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritor.calvavex.R;

public class ConversationActivity_ViewBinding implements Unbinder {
	/**
	 * Holds the bound activity until unbind; null afterwards marks the bindings as cleared.
	 */
	private ConversationActivity target;

	/**
	 * These views are kept so unbind can detach the click listeners attached here.
	 */
	private View sendView;
	private View backButtonView;
	private View deleteView;
	private View cancelView;

	@UiThread
	public ConversationActivity_ViewBinding(ConversationActivity target) {
		// Binds against the window's decor view, so the layout must already be set, as onCreate
		// does before ButterKnife.bind.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ConversationActivity_ViewBinding(final ConversationActivity target, View source) {
		this.target = target;

		// Each lookup throws if the id is missing or has another type; the quoted text names the
		// field in that error.
		target.title = Utils.findRequiredViewAsType(source, R.id.txtTitleActivity, "field 'title'", TextView.class);
		target.messagesList = Utils.findRequiredViewAsType(source, R.id.listOfMessages, "field 'messagesList'", RecyclerView.class);
		target.messageInput = Utils.findRequiredViewAsType(source, R.id.message_input, "field 'messageInput'", AppCompatEditText.class);

		// The send view is both a field and a click target, so it is found once and then cast.
		View sendRef = Utils.findRequiredView(source, R.id.send, "field 'send' and method 'onSendClick'");
		target.send = Utils.castView(sendRef, R.id.send, "field 'send'", ImageView.class);
		sendView = sendRef;
		// DebouncingOnClickListener drops clicks that follow another too quickly, so a double tap
		// calls the handler once.
		sendRef.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onSendClick();
			}
		});

		target.messageInputContainer = Utils.findRequiredViewAsType(source, R.id.message_input_container, "field 'messageInputContainer'", ConstraintLayout.class);
		target.deleteContainer = Utils.findRequiredViewAsType(source, R.id.delete_container, "field 'deleteContainer'", RelativeLayout.class);
		target.tvEmptyMsg = Utils.findRequiredViewAsType(source, R.id.tv_empty_list_msg, "field 'tvEmptyMsg'", TextView.class);

		// The back button has no field; it is looked up only to attach onBackClick.
		View backBtnRef = Utils.findRequiredView(source, R.id.backButton, "method 'onBackClick'");
		backButtonView = backBtnRef;
		backBtnRef.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onBackClick();
			}
		});

		View deleteRef = Utils.findRequiredView(source, R.id.delete, "method 'delete'");
		deleteView = deleteRef;
		deleteRef.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.delete();
			}
		});

		View cancelRef = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
		cancelView = cancelRef;
		cancelRef.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.cancel();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		ConversationActivity target = this.target;
		// A second unbind fails fast instead of touching the views again.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Nulling the fields drops the activity's references to the views.
		target.title = null;
		target.messagesList = null;
		target.messageInput = null;
		target.send = null;
		target.messageInputContainer = null;
		target.deleteContainer = null;
		target.tvEmptyMsg = null;

		sendView.setOnClickListener(null);
		sendView = null;

		backButtonView.setOnClickListener(null);
		backButtonView = null;

		deleteView.setOnClickListener(null);
		deleteView = null;

		cancelView.setOnClickListener(null);
		cancelView = null;
	}
}
