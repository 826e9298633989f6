/*
 * Shows the cached stickers in a three-column grid and reloads them whenever a "StickerReceiver"
 * broadcast arrives or the fragment resumes. Sticker data is a JSON map kept in the app's private
 * SharedPreferences under "stickers". Pulling down to refresh only asks ServiceLauncher to check
 * for stickers; the grid changes later, when the broadcast triggers a new read of the cache. The
 * adapter is created in onActivityCreated, so the cache must not be read before then.
 */
package com.miritor.calvavex.photoEdittModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miritor.calvavex.R;
import com.miritor.dto.StickerDto;
import com.miritor.preference.Sticker;
import com.miritor.utility.NetworkUtil;
import com.miritor.utility.ServiceLauncher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickersFragment extends Fragment {

    private static final String TAG = "StickersFragment";

    private RecyclerView mRvStickers;
    protected SwipeRefreshLayout swipeRefreshLayout;
    public ProgressBar progressBar;
    private ImageAdapter adapter;

    /**
     * Kept as a field so that the instance unregistered in onDestroyView is the same one that was
     * registered.
     */
    private BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("StickerReceiver")) {
                loadStickersFromCache();
            }
        }
    };

    public static Fragment newInstance() {
        return new StickersFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflate, ViewGroup parent, Bundle saveInstantState) {
        View view = inflate.inflate(R.layout.fragment_stickers, parent, false);

        mRvStickers = view.findViewById(R.id.rv_stickers_recycler);
        progressBar = view.findViewById(R.id.progressBar);
        // The 3 sets the number of columns in the grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mRvStickers.setLayoutManager(layoutManager);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // A refresh only starts a check for new stickers when the network is up; nothing in the
        // grid is updated here.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (NetworkUtil.isNetworkAvailable(getContext()) && getContext() != null) {
                ServiceLauncher.checkStickers(getContext());
            }
            // The spinner is hidden straight away rather than when the check finishes, so it never
            // waits on the service.
            swipeRefreshLayout.setRefreshing(false);
        });

        return view;
    }


    @Override
    public void onActivityCreated(Bundle saveInstantState) {
        super.onActivityCreated(saveInstantState);
        adapter = new ImageAdapter(getActivity());
        adapter.setHasStableIds(true);
        // The host activity must implement ImageAdapter.OnImageClickListener, or this cast throws
        // ClassCastException.
        adapter.setOnImageClickListener((ImageAdapter.OnImageClickListener) getActivity());
        mRvStickers.setAdapter(adapter);
        IntentFilter intentFilter = new IntentFilter("StickerReceiver");
        // The receiver is removed in onDestroyView.
        getActivity().registerReceiver(stickerReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the grid jumps back to the top before it is reloaded from the cache.
        if (mRvStickers != null) {
            mRvStickers.getLayoutManager().scrollToPosition(0);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadStickersFromCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(stickerReceiver);
        }
    }

    /**
     * Rebuilds the sticker list from the JSON map of key to Sticker and passes it to the adapter.
     */
    private void loadStickersFromCache() {
        // read from shared pref ,parse json
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // A missing value gives "", and Gson returns null for empty input, so the null check below
        // skips the loop and the list stays empty.
        String jsonString = sharedPreferences.getString("stickers", "");

        List<StickerDto> stickers = new ArrayList<>();
        Gson gson = new Gson();
        HashMap<String, Sticker> stickersMap = gson.fromJson(jsonString, new TypeToken<HashMap<String, Sticker>>() {
        }.getType());
        if (stickersMap != null) {
            // The list follows HashMap iteration order, which is unspecified; order and groupOrder
            // are only carried into each StickerDto.
            for (Map.Entry<String, Sticker> entry : stickersMap.entrySet()) {
                String key = entry.getKey();
                Sticker sticker = entry.getValue();
                String localPath = sticker.getLocalPath();
                String imageUrl = sticker.getOriginal();
                String updatedAt = sticker.getUpdateAt();
                int order = sticker.getOrder();
                int groupOrder = sticker.getGroupOrder();
                // Stickers with no local path are left out of the list.
                if (localPath != null) {
                    // Brackets and spaces are removed, so a stored value such as "[dir/a.png]"
                    // becomes "dir/a.png".
                    localPath = localPath.replace("[", "");
                    localPath = localPath.replace("]", "");
                    localPath = localPath.replace(" ", "");
                    stickers.add(new StickerDto(key, localPath, updatedAt, imageUrl, order, groupOrder));
                    // Runs once per added sticker with the growing list, so the adapter's last
                    // update holds every sticker that has a path.
                    reload(stickers);
                }
            }
        }
    }

    private void reload(List<StickerDto> stickers) {
        adapter.updateStickers(stickers);
        // The progress bar is hidden only after at least one sticker has been added, so it stays
        // visible when the cache is empty.
        progressBar.setVisibility(View.GONE);
    }

}
