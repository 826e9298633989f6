/*
 * Shows one conversation's messages in a bottom-anchored list, lets the user send a message, and
 * lets the user select messages and delete them. A full refresh always asks the server for page 1,
 * sized to cover every page loaded so far. Scrolling to the far end of the list fetches one
 * further page and appends it. Resume, sending, deleting, socket updates and network recovery all
 * lead to that same full refresh through the shared currentPageNumber and pageSize. The bottom
 * area swaps between the input bar and the delete bar, and the input bar stays hidden whenever the
 * intent disables input.
 */
package com.miritor.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritor.calvavex.NewBottomBarFragment;
import com.miritor.calvavex.R;
import com.miritor.network.NetworkStateReceiver;
import com.miritor.network.core.NetworkService;
import com.miritor.network.model.Message;
import com.miritor.network.request.MessageToConversationRequest;
import com.miritor.network.response.MessagesResponse;
import com.miritor.network.response.StandardResponse;
import com.miritor.network.socket.MessagesWebSocket;
import com.miritor.ui.activity.baseactivity.BaseActivity;
import com.miritor.ui.activity.notification.KeyboardUtils;
import com.miritor.ui.adapter.MessagesAdapter;
import com.miritor.ui.dialog.RemoveConfirmDialog;
import com.miritor.utility.global;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Socket updates and connectivity changes both come back here and lead to getMessages and the
 * channel subscription.
 */
public class ConversationActivity extends BaseActivity
		implements MessagesWebSocket.ConversationListener, NetworkStateReceiver.NetworkStateReceiverListener {

	/**
	 * Intent extra keys read in onCreate; the two ids fall back to 0 when missing and
	 * INPUT_DISABLED falls back to false.
	 */
	public static final String CONVERSATION_ID = "conversation_id";
	public static final String DOG_ID = "dog_id";
	public static final String DOG_NAME = "dog_name";
	public static final String INPUT_DISABLED = "message_input_disabled";

	private static final String TAG = "ConversationActivity";

	@BindView(R.id.txtTitleActivity)
	protected TextView title;
	@BindView(R.id.listOfMessages)
	protected RecyclerView messagesList;
	@BindView(R.id.message_input)
	protected AppCompatEditText messageInput;
	@BindView(R.id.send)
	protected ImageView send;
	@BindView(R.id.message_input_container)
	protected ConstraintLayout messageInputContainer;
	@BindView(R.id.delete_container)
	protected RelativeLayout deleteContainer;
	@BindView(R.id.tv_empty_list_msg)
	public TextView tvEmptyMsg;

	private MessagesAdapter adapter;
	private NewBottomBarFragment bottomBar;

	private long dogId;
	private long conversationId;
	/**
	 * Number of pages loaded so far, starting at 1; it only grows, one step per scroll to the list
	 * end, and it multiplies pageSize in every full refresh, so with 3 pages loaded a refresh asks
	 * page 1 for 90 messages.
	 */
	private long currentPageNumber = 1;
	private long pageSize = 30;
	/**
	 * Last list position that triggered a page load, so further scroll events on that same
	 * position don't request the page again.
	 */
	private int lastVisibleItemPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bw_conversation_activity);

		ButterKnife.bind(this);

		deleteContainer.setVisibility(View.GONE);

		// The first adapter callback closes the keyboard and opens the delete bar unless it is
		// already shown; the second leaves select mode once no message remains selected; the third
		// only closes the keyboard.
		adapter = new MessagesAdapter(ConversationActivity.this, () -> {
			if (!isAnyDialogsVisible()) {
				KeyboardUtils.forceCloseKeyboard(messageInput);
				showMessageRemoveDialog();
			}

		}, () -> {
			if (adapter.getSelectedMessagesCount() == 0) {
				adapter.cancelSelectMode();

				deleteContainer.setVisibility(View.GONE);
				messageInputContainer.setVisibility(getIntent().getBooleanExtra(INPUT_DISABLED, false) ? View.GONE : View.VISIBLE);
			}

		}, () -> {
			KeyboardUtils.forceCloseKeyboard(messageInput);
		});
		adapter.setHasStableIds(true);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
		// Reverse layout puts position 0 at the bottom and the last position at the top, which the
		// scroll listener below relies on.
		linearLayoutManager.setReverseLayout(true);

		messagesList.setLayoutManager(linearLayoutManager);
		messagesList.setAdapter(adapter);
		messagesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int currentLastItem = linearLayoutManager.findLastVisibleItemPosition();

				// Skips scroll events whose last visible position already triggered a load, so one
				// position fetches at most one page.
				if (getLastVisibleItemPosition() == currentLastItem) {
					return;
				}

				int totalItemCount = adapter.getItemCount();

				// Reached the oldest loaded message: load the next page
				if (totalItemCount - 1 == currentLastItem) {
					// With 30 items shown, reaching position 29 moves the page number from 1 to 2
					// and asks for page 2 of 30.
					setLastVisibleItemPosition(currentLastItem);
					setCurrentPageNumber(getCurrentPageNumber() + 1);

					long nextPage = getCurrentPageNumber();

					getMoreMessages(nextPage);
				}
			}
		});
		// Returning false leaves the touch to the list so it still scrolls; closing the keyboard
		// is only a side effect.
		messagesList.setOnTouchListener((v, event) -> {
			KeyboardUtils.forceCloseKeyboard(messageInput);

			return false;
		});

		// Both ids default to 0 when the extra is absent.
		setConversationId(getIntent().getLongExtra(CONVERSATION_ID, 0L));
		setDogId(getIntent().getLongExtra(DOG_ID, 0L));

		String dogName = getIntent().getStringExtra(DOG_NAME);
		title.setText(dogName);

		Typeface typefacelite = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
		title.setTypeface(typefacelite);

		boolean messageInputDisabled = getIntent().getBooleanExtra(INPUT_DISABLED, false);
		messageInputContainer.setVisibility(!messageInputDisabled ? View.VISIBLE : View.GONE);

		bottomBar = (NewBottomBarFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_bar_fragment);

		// Hides the bottom bar while the keyboard is open and shows it again when the keyboard
		// closes.
		KeyboardUtils.addKeyboardToggleListener(this, isOpen -> {
			if (bottomBar != null) {
				bottomBar.setVisible(!isOpen);
			}
		});

		// Registered here and removed in onDestroy, so updates keep arriving
		// while another screen covers this one.
		MessagesWebSocket.getInstance().registerConversationListener(this);
		NetworkStateReceiver.getInstance().addListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (bottomBar != null) {
			bottomBar.setButtonSelected(NewBottomBarFragment.BUTTON_NOTIFICATIONS);
		}

		// Reloads every page loaded so far in one request, e.g. 30 × 2 = 60 messages after one
		// extra page, then subscribes to the live channel for this conversation.
		long getDataSize = getPageSize() * getCurrentPageNumber();

		getMessages(getDataSize, false);

		MessagesWebSocket.getInstance().subscribeOnConversationChannel(conversationId, dogId);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The subscription stays up while the screen is merely paused; it is dropped only when the
		// activity is finishing, and otherwise onResume subscribes again.
		if (isFinishing()) {
			MessagesWebSocket.getInstance().unsubscribeOnConversationChannel(conversationId, dogId);
		}
	}

	@Override
	protected void onDestroy() {
		MessagesWebSocket.getInstance().unregisterConversationListener(this);
		NetworkStateReceiver.getInstance().removeListener(this);
		adapter.stopRefresh();

		super.onDestroy();
	}

	/**
	 * Treats the delete bar being shown as the only dialog state.
	 */
	private boolean isAnyDialogsVisible() {
		return deleteContainer.getVisibility() == View.VISIBLE;
	}

	@OnClick(R.id.backButton)
	public void onBackClick() {
		KeyboardUtils.forceCloseKeyboard(messageInput);

		finish();
	}

	@OnClick(R.id.send)
	public void onSendClick() {
		String messageText = messageInput.getText().toString();

		if (!messageText.isEmpty()) {
			// Stays disabled until the send callback reports, so a second tap can't send the same
			// text twice; it is re-enabled whether or not delivery worked, and the text is cleared
			// only on success so it can be retried.
			send.setEnabled(false);

			sendMessage(messageText, new MessageSentListener() {
				@Override
				public void messageSent(boolean delivered) {
					if (delivered) {
						messageInput.setText("");
						long getDataSize = getPageSize() * getCurrentPageNumber();
						getMessages(getDataSize, false);
					}

					send.setEnabled(true);

					Log.d(TAG, "Message delivered - " + delivered);
				}
			});
		}
	}

	@OnClick(R.id.delete)
	public void delete() {
		showMessageRemoveConfirmDialog();
	}

	@OnClick(R.id.cancel)
	public void cancel() {
		deleteContainer.setVisibility(View.GONE);
		// Restores the input bar unless the intent disables input, then leaves select mode.
		messageInputContainer.setVisibility(getIntent().getBooleanExtra(INPUT_DISABLED, false) ? View.GONE : View.VISIBLE);

		adapter.cancelSelectMode();
	}

	private void showMessageRemoveDialog() {
		messageInputContainer.setVisibility(View.GONE);
		deleteContainer.setVisibility(View.VISIBLE);
	}

	private void showMessageRemoveConfirmDialog() {
		deleteContainer.setVisibility(View.GONE);

		long selectedMessagesCount = adapter.getSelectedMessagesCount();
		// A count of 1 uses the singular string; any other count is formatted into the plural
		// string, e.g. 3 selected gives the text with 3.
		String removeDialogMessage = selectedMessagesCount == 1 ? getString(R.string.would_you_like_to_delete_one_message) : getString(R.string.would_you_like_to_delete_many_message, selectedMessagesCount);
		RemoveConfirmDialog dialog = new RemoveConfirmDialog(removeDialogMessage, new RemoveConfirmDialog.OnClickListener() {
			@Override
			public void onDeleteClick() {
				// Selected ids come back as one string; a comma marks several ids, which go to the
				// batch endpoint as they are, while a single id is parsed to a long.
				String messagesIds = adapter.getSelectedIds();
				if (messagesIds.contains(",")) {
					deleteMessages(messagesIds);
				} else {
					deleteMessage(messagesIds);
				}

				messageInputContainer.setVisibility(getIntent().getBooleanExtra(INPUT_DISABLED, false) ? View.GONE : View.VISIBLE);
				adapter.cancelSelectMode();
			}

			@Override
			public void onCancelClick() {
				messageInputContainer.setVisibility(getIntent().getBooleanExtra(INPUT_DISABLED, false) ? View.GONE : View.VISIBLE);
				adapter.cancelSelectMode();
			}
		});
		// The dialog cannot be dismissed any other way, so one of the two buttons always restores
		// the input bar unless input is disabled.
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager());
	}

	private void deleteMessage(String id) {
		// Uses the globally stored own dog id, not this screen's dogId field; an empty value or an
		// empty id skips the request.
		String dogId = global.myDogId;

		if (dogId.isEmpty() || id.isEmpty()) {
			return;
		}

		NetworkService.getInstance().getApiCaller().deleteMessage(Long.parseLong(dogId), Long.parseLong(id)).enqueue(new Callback<StandardResponse>() {
			@Override
			public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
				long getDataSize = getPageSize() * getCurrentPageNumber();
				// finishIfEmpty is true here so the screen closes once the conversation has no
				// messages left; this runs on any response, whatever its status code.
				getMessages(getDataSize, true);

				Log.d(TAG, "Message deleted");
			}

			@Override
			public void onFailure(Call<StandardResponse> call, Throwable t) {
				Log.d(TAG, "Failed to delete message");

				t.printStackTrace();
			}
		});
	}

	private void deleteMessages(String ids) {
		String dogId = global.myDogId;

		if (dogId.isEmpty() || ids.isEmpty()) {
			return;
		}

		NetworkService.getInstance().getApiCaller().deleteMessages(Long.parseLong(dogId), ids).enqueue(new Callback<StandardResponse>() {
			@Override
			public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
				long getDataSize = getPageSize() * getCurrentPageNumber();
				getMessages(getDataSize, true);

				Log.d(TAG, "Messages deleted");
			}

			@Override
			public void onFailure(Call<StandardResponse> call, Throwable t) {
				Log.d(TAG, "Failed to delete messages");

				t.printStackTrace();
			}
		});
	}

	/**
	 * The parameter is the total count to fetch, always from page 1, so every loaded page is
	 * handed to updateMessages at once.
	 */
	private void getMessages(long pageSize, boolean finishIfEmpty) {
		NetworkService.getInstance().getApiCaller().getMessagesByDogIdAndConversationId(dogId, conversationId, 1, pageSize).enqueue(new Callback<MessagesResponse>() {
			@Override
			public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response) {
				if (response.body() != null) {
					List<Message> messages = response.body().getMessages();
					// An empty result shows the no-results text on a normal refresh but finishes
					// the activity when called after a deletion.
					if (messages.size() == 0) {
						if (!finishIfEmpty) {
							tvEmptyMsg.setText(getResources().getString(R.string.no_results_message));
						} else {
							finish();
						}

						return;
					}

					tvEmptyMsg.setText("");
					// Reversed so the server's last message sits at position 0, the bottom of the
					// reversed layout.
					Collections.reverse(messages);
					adapter.updateMessages(messages);

					// Posted so the scroll runs after the current main-thread work, once the new
					// items are in the adapter.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							messagesList.smoothScrollToPosition(0);
						}
					});
				} else {
					if (finishIfEmpty) {
						finish();
					}

					Log.d(TAG, "No messages available");
				}
			}

			@Override
			public void onFailure(Call<MessagesResponse> call, Throwable t) {
				t.printStackTrace();
			}
		});
	}

	private void getMoreMessages(long pageNumber) {
		// Fetches only the requested page at the regular page size and appends it; an empty page
		// returns silently and the page number stays advanced.
		NetworkService.getInstance().getApiCaller().getMessagesByDogIdAndConversationId(dogId, conversationId, pageNumber, getPageSize()).enqueue(new Callback<MessagesResponse>() {
			@Override
			public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response) {
				if (response.body() != null) {
					List<Message> messages = response.body().getMessages();
					if (messages.size() == 0) {
						return;
					}

					// Same reversal as in getMessages, so the appended page follows the reversed
					// layout.
					Collections.reverse(messages);
					adapter.addMessages(messages);
				} else {
					Log.d(TAG, "No messages available");
				}
			}

			@Override
			public void onFailure(Call<MessagesResponse> call, Throwable t) {
				t.printStackTrace();
			}
		});
	}

	private void sendMessage(String messageText, MessageSentListener listener) {
		// Whitespace-only text is reported as not delivered without any request; onSendClick
		// rejects only fully empty text.
		if (messageText.trim().isEmpty()) {
			listener.messageSent(false);
		} else {
			MessageToConversationRequest request = new MessageToConversationRequest();
			request.setMessageToConversation(getConversationId(), messageText);
			// Posts with this screen's dogId, while deletion uses the global one.
			NetworkService.getInstance().getApiCaller().sendMessageToConversation(getDogId(), request).enqueue(new Callback<StandardResponse>() {
				@Override
				public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
					// Only a response with a successful status code counts as delivered.
					Log.d(TAG, "Response received. Code" + response.code());

					listener.messageSent(response.isSuccessful());
				}

				@Override
				public void onFailure(Call<StandardResponse> call, Throwable t) {
					listener.messageSent(false);

					t.printStackTrace();
				}
			});
		}
	}

	public long getDogId() {
		return dogId;
	}

	public void setDogId(long dogId) {
		this.dogId = dogId;
	}

	public long getConversationId() {
		return conversationId;
	}

	public void setConversationId(long conversationId) {
		this.conversationId = conversationId;
	}

	public long getCurrentPageNumber() {
		return currentPageNumber;
	}

	public void setCurrentPageNumber(long currentPageNumber) {
		this.currentPageNumber = currentPageNumber;
	}

	public int getLastVisibleItemPosition() {
		return lastVisibleItemPosition;
	}

	public void setLastVisibleItemPosition(int lastVisibleItemPosition) {
		this.lastVisibleItemPosition = lastVisibleItemPosition;
	}

	public long getPageSize() {
		return pageSize;
	}

	public void setPageSize(long pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public void onMessagesUpdated() {
		// Starts the refresh through runOnUiThread, so it begins on the main thread whichever
		// thread delivers the socket update.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				long getDataSize = getPageSize() * getCurrentPageNumber();
				getMessages(getDataSize, false);
			}
		});
	}

	/**
	 * Called once per sendMessage call with whether the server accepted the message.
	 */
	private interface MessageSentListener {
		void messageSent(boolean delivered);
	}

	@Override
	public void networkAvailable() {
		// Catches up on anything missed while offline, then restores the live subscription that
		// networkUnavailable dropped.
		long getDataSize = getPageSize() * getCurrentPageNumber();

		getMessages(getDataSize, false);

		MessagesWebSocket.getInstance().subscribeOnConversationChannel(conversationId, dogId);
	}

	@Override
	public void networkUnavailable() {
		MessagesWebSocket.getInstance().unsubscribeOnConversationChannel(conversationId, dogId);
	}
}
