/*
 * Shows one pager page listing the current dog's conversations. It reloads the first page when the
 * page resumes while visible, on init, on a pull to refresh, on a socket update and when the
 * network returns. It fetches further pages as the list is scrolled to its end.
 * canRequestFirstPage lets only one first-page request run at a time, and isLoadingMore does the
 * same for later pages. A conversation is deleted only after two dialogs are confirmed. The delete
 * then runs as an API call, after which the row is removed and the hosting NotificationActivity is
 * asked to recount.
 */
package com.miritor.ui.activity.notification;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritor.calvavex.BWdailyBarkOtherProfileActivity;
import com.miritor.calvavex.R;
import com.miritor.network.NetworkStateReceiver;
import com.miritor.network.core.NetworkService;
import com.miritor.network.model.Conversation;
import com.miritor.network.response.ConversationsResponse;
import com.miritor.network.response.StandardResponse;
import com.miritor.network.socket.MessagesWebSocket;
import com.miritor.ui.adapter.ConversationsAdapter;
import com.miritor.ui.dialog.RemoveConfirmDialog;
import com.miritor.ui.dialog.RemoveDialog;
import com.miritor.ui.fragment.base.ViewPagerFragment;
import com.miritor.utility.global;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PageNotificationFragment extends ViewPagerFragment
        implements MessagesWebSocket.ConversationsListener, NetworkStateReceiver.NetworkStateReceiverListener {
    private static final String TAG = "PageNotificationFragment";
    private static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    private ConversationsAdapter adapter;
    /**
     * Page numbers start at 1. getFirstConversations resets this to 1, and the scroll listener
     * increments it before asking for the next page.
     */
    private int currentPageNumber = 1;
    private int pageSize = 30;
    /**
     * Set when a later page comes back shorter than pageSize or empty. A first-page reload clears
     * it.
     */
    private boolean isLastPage = false;
    private boolean isLoadingMore = false;
    /**
     * Cleared while a first-page request is in flight. Reload triggers that overlap it return
     * early instead of starting a second request.
     */
    private boolean canRequestFirstPage = true;

    @BindView(R.id.conversationsList)
    protected RecyclerView conversationsList;
    @BindView(R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.tv_empty_list_msg)
    public TextView tvEmptyMsg;

    /**
     * The page number goes into the fragment arguments, which the framework restores when it
     * re-creates the fragment.
     */
    public static PageNotificationFragment newInstance(int pageNumber) {
        PageNotificationFragment pageFragment = new PageNotificationFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, pageNumber);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_notification_layout, null);
        ButterKnife.bind(this, view);

        // With no network the spinner the swipe started is stopped at once, so it never waits on a
        // call that was not made.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (global.isNetworkAvailable(getContext())) {
                getFirstConversations();
            } else {
                stopRefreshing();
            }
        });

        // The first callback starts the delete dialogs. The second opens the tapped dog's profile,
        // passing the id as a string under the package name plus ".dogid".
        adapter = new ConversationsAdapter(getContext(),
                conversationId -> showConversationRemoveDialog(conversationId),
                dogId -> {
                    String packageName = getActivity().getPackageName();
                    Intent i = new Intent(getContext(),BWdailyBarkOtherProfileActivity.class);
                    i.putExtra(packageName + ".dogid", String.valueOf(dogId));
                    startActivity(i);
                });
        adapter.setHasStableIds(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        conversationsList.setLayoutManager(layoutManager);
        conversationsList.setAdapter(adapter);
        conversationsList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The end of the list is reached when the last fully visible position is the last
                // adapter position. For example, with 30 rows, position 29 matches 30 - 1 and page
                // 2 is requested.
                int pos = layoutManager.findLastCompletelyVisibleItemPosition();
                int numItems = adapter.getItemCount() - 1;

                if (numItems == pos && !isLastPage && !isLoadingMore) {
                    setCurrentPageNumber(getCurrentPageNumber() + 1);
                    // If the list holds fewer rows than one page, the server has already returned
                    // everything, so no request is sent.
                    if (adapter.getItemCount() >= getPageSize()) {
                        getMoreConversations(getCurrentPageNumber());
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible comes from ViewPagerFragment. A page resumed while off screen does not load or
        // subscribe.
        if (isVisible) {
            getFirstConversations();
            MessagesWebSocket.getInstance().registerConversationsListener(this);
            NetworkStateReceiver.getInstance().addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Always unsubscribes and unregisters, even if onResume skipped registering because the
        // page was not visible.
        MessagesWebSocket.getInstance().unsubscribeOnConversationsChannel(global.myDogId);
        MessagesWebSocket.getInstance().unregisterConversationsListener(this);
        NetworkStateReceiver.getInstance().removeListener(this);
    }

    @Override
    protected void init() {
        getFirstConversations();
    }


    /**
     * The first dialog only leads on to the confirm dialog. Cancelling either one does nothing.
     */
    private void showConversationRemoveDialog(long conversationId) {
        RemoveDialog removeDialog = new RemoveDialog(new RemoveDialog.OnClickListener() {
            @Override
            public void onDeleteClick() {
                showConversationRemoveConfirmDialog(conversationId);
            }

            @Override
            public void onCancelClick() {
            }
        });

        if (getActivity() != null)
            removeDialog.show(getActivity().getFragmentManager());
    }

    private void showConversationRemoveConfirmDialog(long conversationId) {
        String message = getString(R.string.would_you_like_to_delete_this_conversation);
        RemoveConfirmDialog removeConfirmDialog = new RemoveConfirmDialog(message, new RemoveConfirmDialog.OnClickListener() {
            @Override
            public void onDeleteClick() {
                deleteConversation(conversationId);
            }

            @Override
            public void onCancelClick() {
            }
        });

        if (getActivity() != null)
            removeConfirmDialog.show(getActivity().getSupportFragmentManager());
    }

    /**
     * An empty dog id means there is no user to delete for, so the method returns before building
     * the request.
     */
    private void deleteConversation(long conversationId) {
        final String dogId = global.myDogId;
        if (dogId.isEmpty()) {
            return;
        }

        Call<StandardResponse> call = NetworkService.getInstance()
                .getApiCaller()
                .deleteConversationByConversationId(Long.parseLong(dogId), conversationId);

        call.enqueue(new Callback<StandardResponse>() {
            @Override
            public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                // This runs for any HTTP response, so the row is removed only for a successful
                // status.
                if (!response.isSuccessful()) {
                    return;
                }
                // The adapter matches rows by the id as a string. Recounting afterwards keeps the
                // activity's badge counts in step with the shorter list.
                adapter.removeConversation(String.valueOf(conversationId));
                Log.d(TAG, "Conversation deleted");

                if (getActivity() != null) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof NotificationActivity) {
                        ((NotificationActivity) activity).getNotificationCounts();
                    }
                }
            }

            @Override
            public void onFailure(Call<StandardResponse> call, Throwable t) {
                Log.d(TAG, "Failed to delete conversation");
                t.printStackTrace();
            }
        });
    }

    /**
     * Loads page 1 with pageSize rows, replaces the adapter contents and sets the empty-list
     * message. Both callbacks stop the spinner and restore canRequestFirstPage, so a failure does
     * not block later reloads.
     */
    public void getFirstConversations() {
        if (!canRequestFirstPage) {
            return;
        }
        final String dogId = global.myDogId;
        if (dogId.isEmpty()) {
            return;
        }
        // The flag is cleared only after the dog-id check. An early return for an empty id
        // therefore leaves later calls able to run.
        canRequestFirstPage = false;

        setCurrentPageNumber(1);
        isLastPage = false;
        startRefreshing();

        Call<ConversationsResponse> call = NetworkService.getInstance()
                .getApiCaller()
                .getConversationsByDogId(Long.parseLong(dogId), 1L, pageSize);

        call.enqueue(new Callback<ConversationsResponse>() {
            @Override
            public void onResponse(Call<ConversationsResponse> call, Response<ConversationsResponse> response) {
                if (response.body() != null) {
                    List<Conversation> conversationList = response.body().getConversations();

                    // One unread conversation is enough to set global.thereMessages. With a
                    // non-empty list that is all read, the flag keeps its earlier value.
                    for (Conversation conversation : conversationList) {
                        if (!conversation.getAttributes().isRead()) {
                            global.thereMessages = true;
                            break;
                        }
                    }

                    // An empty result still clears the adapter, so rows left over from an earlier
                    // load do not stay on screen under the "no results" text.
                    if (conversationList.size() > 0) {
                        adapter.updateConversations(conversationList);
                        tvEmptyMsg.setText("");
                    } else {
                        Log.d(TAG, "No conversations available");
                        tvEmptyMsg.setText(R.string.no_results_found);
                        adapter.updateConversations(new ArrayList<>());
                        global.thereMessages = false;
                    }
                }

                stopRefreshing();
                canRequestFirstPage = true;
            }

            @Override
            public void onFailure(Call<ConversationsResponse> call, Throwable t) {
                stopRefreshing();
                t.printStackTrace();
                canRequestFirstPage = true;
            }
        });
    }

    /**
     * Acts only while the layout is already refreshing, as it is after a swipe. In that case it
     * hides the list until stopRefreshing shows it again.
     */
    private void startRefreshing() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            conversationsList.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    private void stopRefreshing() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            conversationsList.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Appends one later page. The scroll listener reads isLoadingMore and stops a second page
     * request while this one is in flight.
     */
    private void getMoreConversations(long pageNumber) {
        final String dogId = global.myDogId;
        if (dogId.isEmpty()) {
            return;
        }

        Call<ConversationsResponse> call = NetworkService.getInstance()
                .getApiCaller()
                .getConversationsByDogId(Long.parseLong(dogId), pageNumber, getPageSize());

        // The flag is set before enqueueing and cleared in both callbacks. Without that, a failed
        // call would stop paging for good.
        isLoadingMore = true;
        call.enqueue(new Callback<ConversationsResponse>() {
            @Override
            public void onResponse(Call<ConversationsResponse> call, Response<ConversationsResponse> response) {
                isLoadingMore = false;
                // A null body leaves isLastPage as it was, so scrolling to the end can try again.
                if (response.body() != null) {
                    List<Conversation> conversationList = response.body().getConversations();
                    if (conversationList.size() > 0) {
                        adapter.addConversations(conversationList);
                        // A page shorter than the page size means no further pages follow. For example, 30 +
                        // 30 + 12 rows ends paging after page 3.
                        if(conversationList.size()<getPageSize()){
                            isLastPage = true;
                        }
                    } else {
                        isLastPage = true;
                        Log.d(TAG, "No conversations available for page number " + pageNumber);
                    }
                }
             }

            @Override
            public void onFailure(Call<ConversationsResponse> call, Throwable t) {
                isLoadingMore = false;
                t.printStackTrace();
            }
        });
    }


    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    public void onConversationsUpdated() {
        // Posted to the UI thread because getFirstConversations touches views and the adapter.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getFirstConversations();
            }
        });

    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void networkAvailable() {
        // A returning network reloads the list. The socket channel that networkUnavailable
        // unsubscribed is not re-subscribed here.
        getFirstConversations();
    }

    @Override
    public void networkUnavailable() {
        MessagesWebSocket.getInstance().unsubscribeOnConversationsChannel(global.myDogId);
    }
}
