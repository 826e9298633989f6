package com.miritor.utility;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.calvavex.photoEdittModule.Datum;
import com.miritor.calvavex.photoEdittModule.StickersJDO;
import com.miritor.preference.Sticker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miritor.calvavex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sticker service downloads stickers from the server page by page and saves them to the cache
 * Service works in background and needs no user input. Just start the service and stickers will be downloaded in background
 * If stickers were synced at current date and all cached sticker files exist, nothing will be done
 * Stickers that no longer exist at server are removed from the stored stickers list
 * A sticker is downloaded again when its file is missing or its url, updated date, group or order changed at server
 */
public class StickerService extends Service {

    private Context context;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private Gson gson = new Gson();

    private final String TAG = StickerService.class.getSimpleName();
    /**
     * One worker thread with an unbounded queue, so sticker downloads run one after another in the
     * order they were submitted. Core and max size are both 1, so the keep-alive never ends the
     * thread.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 15L, TimeUnit.MINUTES, new LinkedBlockingQueue<>());

    /**
     * Next page to request. Paging starts at 1, and resetRequest puts it back there.
     */
    private int stickerPage = 1;

    /**
     * Set while a paging chain is in flight, so a repeated start command does not begin a second
     * chain over the same page counter and list.
     */
    private AtomicBoolean requestRunning = new AtomicBoolean(false);

    /**
     * Collects the data of every page. Nothing is saved until an empty page ends the chain.
     */
    private List<Datum> mStickersList = new ArrayList<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service started");
        // The preferences file is named after the app_name string and holds both the sync date and
        // the stickers map.
        sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

        context = getApplicationContext();

        if (NetworkUtil.isNetworkAvailable(this)) {
            // Sync when the stored date is not today or any stored sticker has no file. An entry
            // without a local path counts as missing, so stickers whose download failed are
            // retried on the next start.
            if (!isStickersDateActual(sharedPreferences) || !allStickersPresented()) {

                if (!requestRunning.get()) { //verify that this request is not running already
                    getStickers();
                }
            }
        }

        // With START_STICKY the system may restart the killed service with a null intent, which is
        // never read here.
        return START_STICKY;
    }

    private boolean isStickersDateActual(SharedPreferences sharedPreferences) {

        /* check if sticker for current date already downloaded to local cache */
        final String todayDate = global.getCurrentDate();
        final String storedUpdatedStickersAt = sharedPreferences.getString("stickers_sync_time", "");
        boolean allStickersAreActual = storedUpdatedStickersAt.equals(todayDate);
        Log.d(TAG, allStickersAreActual ? "Last stickers update was today" : "Date is changed, so need update stickers");

        return allStickersAreActual;
    }

    private void getStickers() {
        // Without a token no request is made and the chain is reset, so requestRunning is false
        // and a later start can try again.
        if (global.myToken.equals("")) {
            Log.d(TAG, "Token is null");
            resetRequest();
            return;
        }

        // Set before the request is queued, so a start command arriving during the network call
        // sees it.
        requestRunning.set(true);

        Log.d(TAG, "Requesting new stickers with page " + stickerPage);

        String stickersUrl = global.urlhost + "/en/api/v2/daily_bark_stickers/?page[number]=" + stickerPage;
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                /* Parsing JSON string to object from server */
                StickersJDO stickerJDO = new Gson().fromJson(response, new TypeToken<StickersJDO>() {
                }.getType());
                // A null or empty data array ends the chain. Any page with at least one item
                // causes the next page to be requested.
                if (stickerJDO != null && stickerJDO.getData() != null && stickerJDO.getData().size() >= 1) {
                    mStickersList.addAll(stickerJDO.getData());//if data still exist, then update local stickers
                    stickerPage += 1;
                    // Pages are fetched strictly one after another, each from the success callback
                    // of the previous one.
                    getStickers(); //getting stickers for next page. This request will be runned if only last request was success

                } else {//else case mean that response data is empty, and it mean that all stickers was taken from server. So need save them
                    // If the very first page is empty, nothing is saved, the date is not written
                    // and stored stickers are not pruned, so the next start requests again.
                    if (!mStickersList.isEmpty()) { //if stickers request was success and all data took from server, then update current date for update
                        Log.d(TAG, "Stickers count: " + mStickersList.size());

                        editor = sharedPreferences.edit();
                        // The date is written before any file is downloaded. Failed downloads are
                        // caught later by allStickersPresented, not by this date.
                        editor.putString("stickers_sync_time", global.getCurrentDate());//need update sticker expiry date on each success response
                        editor.apply();

                        // The copy is taken before resetRequest clears mStickersList. Saving runs on
                        // the executor thread, so it never overlaps a queued download.
                        final List<Datum> stickersToSave = new ArrayList<>(mStickersList);
                        executor.submit(() -> saveStickers(stickersToSave));//save stickers to local cache
                    }

                    resetRequest();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "Error: " + volleyError);

                // Pages gathered so far are discarded, and the next attempt starts again at page
                // 1.
                resetRequest();
            }
        };

        StringRequest request = new StringRequest(Request.Method.GET, stickersUrl, listener, errorListener) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("X-User-Login", global.email);
                headers.put("X-User-Token", global.myToken);

                headers.put("Content-Type", "application/vnd.api+json");
                headers.put("Accept", "application/vnd.api+json");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(global.DEFAULT_TIMEOUT,
                global.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(request, "Calvavex_Tag");
    }

    private void resetRequest() {
        mStickersList.clear();
        stickerPage = 1;
        requestRunning.set(false);
    }


    /**
     * If this method will return true, that means this device already have downloaded last stickers from server
     * If will returned false, that means we need download or update them also
     * <p>
     * Also this method check if sticker file name no contain null, and file is real
     */
    private boolean allStickersPresented() {
        // With no stored stickers the loop does not run and true is returned, so only the date
        // decides.
        HashMap<String, Sticker> stickers = getSavedStickers();

        for (Map.Entry<String, Sticker> stickerEntry : stickers.entrySet()) {
            final Sticker sticker = stickerEntry.getValue();

            final String path = sticker.getLocalPath();
            // Entries added by updateStickersAtPreferences carry only an id until their download
            // succeeds.
            if (path == null) {
                return false;
            }

            final File file = new File(path);
            if (file.exists()) {
                continue;
            } else {
                Log.e(TAG, "Sticker " + path + " not presented in cache");
                return false;
            }
        }

        Log.d(TAG, "All stickers presented in cache");
        return true;
    }

    private void saveStickers(List<Datum> list){
        // Copy, so clearing mStickersList in resetRequest cannot change the list being processed.
        List<Datum> stickers = new ArrayList<>();
        stickers.addAll(list);

        // Order matters. Placeholders for new ids are added first, then ids the server no longer
        // lists are dropped, then each sticker is checked. A placeholder has no fields set, so
        // needUpdateSticker always selects it.
        updateStickersAtPreferences(stickers);
        excludeOldStickers(stickers); //exclude outdated stickers, that not exists at server anymore

        for (final Datum datum : stickers) {
            if (needUpdateSticker(datum)) {
                // The download and the preferences write that follows run on the executor thread.
                executor.submit(() -> downloadSticker(datum));
            }
        }
    }

    private void updateStickersAtPreferences(List<Datum> stickerstList) {
        for (Datum sticker : stickerstList) {
            // The map is read and written back on every iteration, even when the id was already
            // stored. For 30 stickers that means 30 synchronous commits and 30 broadcasts.
            HashMap<String, Sticker> stickers = getSavedStickers();

            Sticker stickerShared = stickers.get(sticker.getId());
            if (stickerShared == null) {
                stickerShared = new Sticker();
                stickerShared.setId(sticker.getId());

                stickers.put(sticker.getId(), stickerShared);
            }

            updateStickersDataInPreferences(stickers);
        }
    }

    /**
     * From list of stickers, that we took from server, we choice all stickers that exists at device and in this list
     * and exclude others
     */
    private void excludeOldStickers(List<Datum> stickers) {
        HashMap<String, Sticker> storedStickers = getSavedStickers();

        /* delete all keys from shared preferences, that not exists at server already */
        Iterator<String> iterator = storedStickers.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();

            boolean stickerExistOnServer = false;
            for (Datum datum : stickers) {
                if (key.equals(datum.getId())) {
                    stickerExistOnServer = true;
                }
            }

            if (!stickerExistOnServer) {
                Log.d(TAG, "Excluding not presented sticker " + key);
                // Removing through the key-set iterator removes the entry from the map itself.
                iterator.remove();
            }
        }

        // Written and broadcast even when no key was removed.
        updateStickersDataInPreferences(storedStickers);
    }

    private boolean needUpdateSticker(Datum sticker) {
        HashMap<String, Sticker> stickers = getSavedStickers();

        final String id = sticker.getId();
        final String name = sticker.getAttributes().getName();
        final String updatedAt = sticker.getAttributes().getUpdatedAt();
        final String downloadUrl = sticker.getAttributes().getOriginal();
        final String groupName = sticker.getAttributes().getGroup();
        final int groupOrder = sticker.getAttributes().getGroupOrder();
        final int order = sticker.getAttributes().getOrder();

        Sticker stickerShared = stickers.get(id);

        if (stickerIsEmpty(stickerShared)) {
            return true;
        }

        final String localPath = stickerShared.getLocalPath();
        final String storedDonwloadUrl = stickerShared.getOriginal();
        final String storedUpdatedAt = stickerShared.getUpdateAt();
        final String storedGroupName = stickerShared.getGroup();
        final int storedGroupOrder = stickerShared.getGroupOrder();
        final int storedOrder = stickerShared.getOrder();

        if (localPath != null) {
            File file = new File(localPath);
            if (!file.exists()) {
                Log.d(TAG, "Need download sticker " + name + " because sticker file not exists locally on device");

                stickers.remove(id);
                return true;
            }
        } else {
            Log.d(TAG, "Need download sticker " + name + " because sticker file not exists locally on device");
            return true;
        }

        /* local sticker file exists at device, so check whether it is outdated */
        if (!storedDonwloadUrl.equals(downloadUrl)) {
            Log.d(TAG, "Need download sticker " + name + " because download url mot match with saved url");
            return true;
        }
        if (stickers.isEmpty()) {
            return true;
        }
        if (!stickers.containsKey(id)) {
            return true;
        }
        if (stickers.containsKey(id) && !storedUpdatedAt.equals(updatedAt)) {
            Log.d(TAG, "Need download sticker " + name + " because updatedAt date not match");
            return true;
        }
        if (!groupName.equals(storedGroupName)) {
            Log.d(TAG, "Need download sticker " + name + " because group name not match");
            return true;
        }
        if (groupOrder != storedGroupOrder) {
            Log.d(TAG, "Need download sticker " + name + " because group order not match");
            return true;
        }
        if (order != storedOrder) {
            Log.d(TAG, "Need download sticker " + name + " because order not match");
            return true;
        }

        Log.d(TAG, "Local sticker " + name + " is actual at device");
        return false;
    }

    /**
     * An entry counts as empty when it is absent or any tracked field is unset. An order or group
     * order of 0 counts as unset, so a sticker whose server order is 0 is downloaded again on
     * every sync.
     */
    private boolean stickerIsEmpty(Sticker sticker) {

        if (sticker == null) {
            return true;
        }

        if (sticker.getGroup() == null) {
            return true;
        }

        if (sticker.getGroupOrder() == 0) {
            return true;
        }

        if (sticker.getOrder() == 0) {
            return true;
        }

        if (sticker.getLocalPath() == null) {
            return true;
        }

        if (sticker.getName() == null) {
            return true;
        }

        if (sticker.getOriginal() == null) {
            return true;
        }

        if (sticker.getUpdateAt() == null) {
            return true;
        }

        return false;
    }

    /**
     * download sticker from remote and save it to cache
     */
    private void downloadSticker(Datum sticker) {
        File pictureDirectory = new File(getCacheDir(), "/stickers/");
        if (!pictureDirectory.exists()) {
            pictureDirectory.mkdir();
        }

        final String updatedAt = sticker.getAttributes().getUpdatedAt();
        final String id = sticker.getId();
        final String group = sticker.getAttributes().getGroup();
        final int order = sticker.getAttributes().getOrder();
        final int groupOrder = sticker.getAttributes().getGroupOrder();

        final String downloadUrl = sticker.getAttributes().getOriginal();
        final String name = sticker.getAttributes().getName();
        Bitmap bmp = null;
        boolean successDownloaded = false;
        try {
            final URL url = new URL(downloadUrl);
            Log.d(TAG, "Downloading sticker " + name + " from url: " + downloadUrl);
            try (InputStream in = url.openConnection().getInputStream()) {
                bmp = BitmapFactory.decodeStream(in);
            }
            successDownloaded = true;
        } catch (Exception e) {
            Log.e(TAG, "Error " + e.getMessage());
        }

        if (successDownloaded) {
            // The file name comes from the sticker name, not the id, so two stickers with the same
            // name share one file. For example, the name "bone" gives stickers/bone.png.
            final File file = new File(pictureDirectory, sticker.getAttributes().getName() + ".png");
            // Rejects names that resolve outside the stickers directory. For example, "../x"
            // resolves to cache/x.png and is refused.
            if (!isInsideDirectory(pictureDirectory, file)) {
                Log.e(TAG, "Sticker " + name + " has invalid file name");
                return;
            }
            Log.d(TAG, "Sticker " + name + " successfully downloaded, file absolute path: " +
                    file.getAbsolutePath().trim() + ", sticker id: " + sticker.getId());

            //write Bitmap image to file;
            boolean successSaved = false;
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.flush();
                out.close();

                successSaved = true;
            } catch (Exception e) {
                Log.e(TAG, "Error " + e.getMessage());
                file.delete();
            }

            if (successSaved) {
                // The map is read again after the download, so writes made since this task was
                // queued are kept.
                HashMap<String, Sticker> stickers = getSavedStickers();
                Sticker stickerShared = stickers.get(id);

                if (stickerShared == null) {
                    stickerShared = new Sticker();
                    stickerShared.setId(id);
                }

                stickerShared.setLocalPath(file.getAbsolutePath().trim());
                stickerShared.setUpdateAt(updatedAt);
                stickerShared.setOriginal(downloadUrl);

                stickerShared.setLocalPath(file.getAbsolutePath().trim());
                stickerShared.setGroupOrder(groupOrder);
                stickerShared.setOrder(order);
                stickerShared.setGroup(group);
                stickerShared.setName(name);

                stickers.put(id, stickerShared);

                updateStickersDataInPreferences(stickers);
            }
        } else {
            Log.e(TAG, "Sticker " + name + " not successfully downloaded");
        }
    }

    private boolean isInsideDirectory(File directory, File file) {
        try {
            // The trailing separator keeps a sibling such as cache/stickers2/a.png from passing as
            // inside cache/stickers.
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as outside.
            return false;
        }
    }

    /**
     * Reads the map keyed by sticker id. When nothing is stored, parsing yields null and an empty
     * map is returned instead, so callers never get null.
     */
    public HashMap<String, Sticker> getSavedStickers() {
        String stickersJsonString = sharedPreferences.getString("stickers", ""); //get string of stickers HashMap from shared preferences
        Type stickerMapType = new TypeToken<HashMap<String, Sticker>>() {
        }.getType();
        HashMap<String, Sticker> stickers = gson.fromJson(stickersJsonString, stickerMapType);

        if (stickers == null) {
            stickers = new HashMap<>();
        }

        return stickers;
    }

    private void updateStickersDataInPreferences(HashMap<String, Sticker> stickers) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("stickers", gson.toJson(stickers));
        // commit blocks until the map is stored, so the broadcast goes out only after the write.
        // This runs on the executor thread.
        editor.commit();

        /* notify receivers that stored stickers have changed */
        Intent intent = new Intent();
        // Implicit broadcast. Receivers must register for this exact action string.
        intent.setAction("StickerReceiver");
        sendBroadcast(intent);
    }
}
