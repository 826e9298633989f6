/*
 * Plays the device around the app under Robolectric. boot prepares the host: PATCH support,
 * default TLS, Retrofit's platform, the calendar provider, permissions, connectivity, camera apps
 * and the position. It then launches the launcher activity. Device keeps its own stack of
 * ActivityControllers. launch pushes a screen, and pump turns each intent the app started into a
 * launch, a crop answer, a recorded outside request or a started service. deliverResults pops
 * finished screens, passes their results down and restarts the one uncovered. settle, which every
 * user action ends with, idles the main looper and clock in slices and pumps after each, so
 * screens, services and alarms follow in time order. The finger methods find views by id name,
 * searching a showing dialog before the screen, and return this for chaining. step maps one text
 * line onto these methods.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jess.ui.TwoWayAdapterView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

/**
 * The device's part under Robolectric: starts the app from its manifest and plays a user's fingers,
 * the camera and gallery, and the position. Everything else runs through the app's own classes.
 */
public class Device {

    /**
     * Screens in start order, top last. A finished screen stays until deliverResults removes it,
     * which is why activity() skips finishing or destroyed entries.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Stopped screens, compared by identity: stop never stops one twice, and an uncovered screen
     * is restarted only if it is here.
     */
    private final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Camera and gallery requests still awaiting an answer; image removes the one it answers.
     */
    private final List<Intent> externalRequests = new ArrayList<>();
    /**
     * Every intent sent outside the app, kept for outside() and never trimmed.
     */
    private final List<Intent> externalSeen = new ArrayList<>();
    /**
     * Folder for screenshots; while null, show only prints.
     */
    private File screens;
    /**
     * Counter for screenshot names: 01.png, 02.png and so on.
     */
    private int shot;

    /** Starts the stand-in server, grants the app's permissions and launches the launcher activity. */
    public static Device boot() throws Exception {
        // All host setup comes before launch at the end, which runs the launcher activity's whole
        // setup.
        StubServer.start();
        allowPatch();
        // The host's clock starts at the real date, and it has a calendar: the stand-in provider of stubs/.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Registered under com.android.calendar, the authority CareHost.calendarRows queries.
        Robolectric.buildContentProvider(com.android.providers.calendar.CalendarProvider.class).create("com.android.calendar");
        trustTheServer();
        LostFoundHost.camera();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        // Online, as Android says with its sticky connectivity broadcast.
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        CoreHost.device();
        Device d = new Device();
        // Starts at the position the check-in tests treat as St James's Park.
        d.location(51.5007, -0.1246);
        // MAIN/LAUNCHER is resolved within the app's package, then set explicitly, because launch
        // needs a component class name.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name);
        d.launch(main);
        // Lets the launcher's first requests and any screen it starts go through before the caller
        // acts.
        d.settle();
        return d;
    }

    /**
     * The JVM's default TLS (cached by whatever made the first HTTPS call) is made again from the trust store that
     * the stand-in set, and Retrofit delivers its callbacks on the main thread as on Android (it picks its platform
     * from java.vm.name once, so the host names the Android VM while Retrofit looks).
     */
    private static void trustTheServer() throws Exception {
        javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the JVM's default trust store from the properties
        // in force now.
        trust.init((java.security.KeyStore) null);
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // Both the default SSLContext and HttpsURLConnection's socket factory are replaced, since
        // clients may take either one.
        javax.net.ssl.SSLContext.setDefault(tls);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Class.forName with initialize=true runs Retrofit's platform detection while the VM name
        // reads Dalvik; finally restores the name even if initialisation throws.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Device.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The JVM's HttpURLConnection refuses PATCH, which Android's accepts: the host carries it in TRACE's place. */
    private static void allowPatch() throws Exception {
        // Reflection on HttpURLConnection's private static methods array, edited in place, so
        // every later connection accepts PATCH instead of TRACE.
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        methods.setAccessible(true);
        String[] names = (String[]) methods.get(null);
        int trace = Arrays.asList(names).indexOf("TRACE");
        // Once TRACE has been replaced, a later boot finds no TRACE and leaves the array as it is.
        if (trace >= 0) {
            names[trace] = "PATCH";
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        // Only explicit intents arrive here, since the component is read without a check; pump
        // resolves implicit ones first.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // CLEAR_TASK finishes every screen already on the stack; they leave it at the next
        // deliverResults.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                if (!c.get().isFinishing()) {
                    c.get().finish();
                }
            }
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // Follows Android's order: pause the covered screen, set up the new one through resume,
        // then stop the covered one.
        ActivityController<? extends Activity> covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (covered != null && covered.get().isResumed()) {
            covered.pause();
        }
        stack.add(c);
        c.setup();
        if (covered != null) {
            stop(covered);
        }
    }

    /** As Android does for a screen that is covered or left: paused if it was resumed, then stopped once. */
    private void stop(ActivityController<? extends Activity> c) {
        // Pauses only a resumed screen, and the stopped set guards the stop, so calling this
        // twice, as from launch and then home, does nothing the second time.
        if (c.get().isResumed()) {
            c.pause();
        }
        if (stopped.add(c.get())) {
            c.stop();
        }
    }

    public Activity activity() {
        // Searches from the top for the first screen neither finishing nor destroyed; if none is
        // left, the caller gets an exception.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        throw new IllegalStateException("no activity is showing");
    }

    /** Runs the main looper and the clock for a while, starting what the app started. */
    public void settle(long millis) {
        // Slices are a sixtieth of the wait, at least 50 ms. settle(1500) runs 30 slices of 50 ms,
        // and settle(20*60_000) runs 60 slices of 20 s, so a 20-minute alarm fires at most one
        // slice late.
        long end = SystemClock.uptimeMillis() + millis;
        long slice = Math.max(50, millis / 60);
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
            // A short real sleep gives the HTTP and background threads time to finish and post
            // back to the looper before the next slice.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Pumping after each slice lets activities, alarms and results appear in the order the
            // app caused them.
            pump();
        }
    }

    public void settle() {
        settle(1500);
    }

    /**
     * Drains what the app asked of the system since the last pump: activities, then services, then
     * one due alarm, then the results of finished screens.
     */
    private void pump() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName target = next.getComponent();
            // An implicit intent gets an explicit class only when it resolves inside the app; any
            // other target stays outside.
            if (target == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                    next.setClassName(app, info.activityInfo.name);
                    target = next.getComponent();
                }
            }
            // Crop requests are answered at once and reach neither the stack nor the pending
            // requests.
            if ("com.android.camera.action.CROP".equals(next.getAction())) {
                crop(next);
                continue;
            }
            // An intent for another package is kept both as pending, for image, and as seen, for
            // outside, and is never launched.
            if (target == null || !target.getPackageName().equals(app.getPackageName())) {
                externalRequests.add(next);
                externalSeen.add(next);
                System.out.println("   (outside the app: " + next + ")");
                continue;
            }
            try {
                launch(next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        fireAlarms(app);
        deliverResults();
    }

    /** The device's crop app answers at once: the centre square of the image, at the size asked, returned inline. */
    private void crop(Intent request) {
        System.out.println("   (crop app: " + request.getData() + ")");
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(request.getData())) {
            android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeStream(in);
            // Takes the centred square: a 64×48 photo gives side 48 and offset (8, 0).
            int side = Math.min(image.getWidth(), image.getHeight());
            android.graphics.Bitmap square = android.graphics.Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
            // Scaled to outputX by outputY, falling back to the side when they are missing, and
            // returned in the data extra to the top screen.
            Intent data = new Intent().putExtra("data", android.graphics.Bitmap.createScaledBitmap(square,
                    request.getIntExtra("outputX", side), request.getIntExtra("outputY", side), true));
            shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Creates the service and delivers one start command with flags 0 and start id 1;
            // nothing here stops or destroys it.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void fireAlarms(Application app) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the earliest alarm is considered, so at most one fires per pump.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm == null || alarm.operation == null) {
            return;
        }
        // RTC alarms are due by the shadowed wall clock, others by SystemClock.elapsedRealtime().
        boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
        if (alarm.getTriggerAtMs() <= (wallClock ? org.robolectric.shadows.ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime())) {
            // The alarm is removed before its intent is sent, so a reminder scheduled again by the
            // receiver stays queued.
            alarms.getNextScheduledAlarm();
            try {
                alarm.operation.send();
            } catch (PendingIntent.CanceledException ignored) {
            }
        }
    }

    /** The user goes to the home screen: every screen of the app stops. */
    public Device home() {
        // Stops every screen that is not finishing but destroys none, so they keep their state for
        // a later return.
        for (ActivityController<? extends Activity> c : stack) {
            if (!c.get().isFinishing()) {
                stop(c);
            }
        }
        settle();
        return this;
    }

    /** Hands a finished activity's result to the one below it, and drops finished activities. */
    private void deliverResults() {
        // Goes from the top down, so removing index i leaves the lower indices valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Activity a = c.get();
            if (!a.isFinishing()) {
                continue;
            }
            // Only a finished top screen uncovers another one; a finished screen lower down was
            // already covered.
            boolean showing = i == stack.size() - 1;
            stack.remove(i);
            ShadowActivity s = shadowOf(a);
            if (i > 0 && i - 1 < stack.size()) {
                Activity parent = stack.get(i - 1).get();
                try {
                    // The screen below receives the finished screen's result, matched by the
                    // intent that started it; Robolectric throws when that intent was not started
                    // for a result.
                    shadowOf(parent).receiveResult(c.getIntent(), s.getResultCode(), s.getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request code
                }
            }
            // A finished screen is paused and stopped if needed, then destroyed, and dropped from
            // stopped so the set keeps only live screens.
            if (!a.isDestroyed()) {
                stop(c);
                c.destroy();
            }
            stopped.remove(a);
            if (showing && !stack.isEmpty()) {
                ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
                // For example, A starts B and B finishes: B is removed, and A, stopped when B
                // launched, gets restart() and then resume().
                if (!top.get().isFinishing() && stopped.remove(top.get())) {
                    top.restart().resume();
                }
            }
        }
    }

    // ---- fingers ----

    public View find(String idName) {
        Activity a = activity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The id name is looked up in both the app's and android's resources, so framework ids
        // such as list or button ones also work.
        int appId = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        int sysId = a.getResources().getIdentifier(idName, "id", "android");
        View v = null;
        // A showing dialog is searched first, so a popup's button wins over a view with the same
        // id behind it.
        if (dialog != null && dialog.isShowing()) {
            v = findIn(dialog.getWindow().getDecorView(), appId, sysId);
        }
        if (v == null) {
            v = findIn(a.getWindow().getDecorView(), appId, sysId);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    private static View findIn(View root, int appId, int sysId) {
        // An id name missing from a namespace gives 0 and is skipped.
        View v = appId != 0 ? root.findViewById(appId) : null;
        if (v == null && sysId != 0) {
            v = root.findViewById(sysId);
        }
        return v;
    }

    public Device tap(String idName) {
        View v = find(idName);
        // A view with a click listener gets performClick; any other gets a down and up pair at its
        // centre, which reaches touch listeners.
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            // a finger's touch in the middle: what a view without a click listener answers to
            long now = SystemClock.uptimeMillis();
            float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
        settle();
        return this;
    }

    public Device longPress(String idName) {
        find(idName).performLongClick();
        settle();
        return this;
    }

    public Device type(String idName, String text) {
        View v = find(idName);
        // Takes focus first, as a finger would, so focus listeners run before the text changes.
        v.requestFocus();
        ((EditText) v).setText(text);
        ((EditText) v).setSelection(((EditText) v).length()); // the cursor stays after what was typed
        // A short settle lets text watchers and any search started while typing run.
        settle(300);
        return this;
    }

    /** The keyboard's Enter key: a new line in a multi-line field, else the field's own action (Done, Search...). */
    public Device enter(String idName) {
        EditorInfo info = new EditorInfo();
        // Creating the input connection fills EditorInfo from the view's attributes; the flag
        // tested below is set for multi-line fields.
        InputConnection keyboard = find(idName).onCreateInputConnection(info);
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            keyboard.commitText("\n", 1);
        } else {
            keyboard.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        }
        settle();
        return this;
    }

    public Device item(String idName, int position, boolean longPress) {
        View v = find(idName);
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // getChildAt takes an index among the visible rows, so the item must be on screen.
            View child = list.getChildAt(position - list.getFirstVisiblePosition());
            long id = list.getAdapter().getItemId(position);
            if (longPress) {
                AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
                // Calls the long-click listener directly, so the list must have one.
                l.onItemLongClick(list, child, position, id);
            } else if (list instanceof Spinner) {
                list.setSelection(position); // a pick from its drop-down: a Spinner ignores performItemClick
            } else {
                list.performItemClick(child, position, id);
            }
        } else if (v instanceof TwoWayAdapterView) {
            TwoWayAdapterView<?> grid = (TwoWayAdapterView<?>) v;
            // the stand-in grid holds one row of columns, each column one item
            View child = ((ViewGroup) ((ViewGroup) ((ViewGroup) grid).getChildAt(0)).getChildAt(position)).getChildAt(0);
            if (longPress) {
                child.performLongClick();
            } else {
                child.performClick();
            }
        } else if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            View child = null;
            // Scrolls and waits 200 ms at a time, up to ten times, until the item's view is
            // attached; findViewByPosition returns null until then.
            for (int tries = 0; child == null && tries < 10; tries++) {
                rv.scrollToPosition(position);
                settle(200);
                child = rv.getLayoutManager().findViewByPosition(position);
            }
            if (longPress) {
                child.performLongClick();
            } else {
                child.performClick();
            }
        } else {
            throw new IllegalArgumentException(idName + " is not a list");
        }
        settle();
        return this;
    }

    /** Taps the first visible view (in a dialog first) whose text is the given one. */
    public Device tapText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = null;
        if (dialog != null && dialog.isShowing()) {
            v = findText(dialog.getWindow().getDecorView(), text);
        }
        if (v == null) {
            v = findText(activity().getWindow().getDecorView(), text);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view shows \"" + text + "\"");
        }
        // Climbs to the first clickable ancestor; if a list is met on the way, the row is clicked
        // as a list item through performItemClick.
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                settle();
                return this;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
        return this;
    }

    private static View findText(View v, String text) {
        // A hidden view hides its whole subtree; the search is depth first, so the first match in
        // layout order wins.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled text still matches plain text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Device back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes back first; otherwise a screen that declares onKeyDown gets the
        // key event, and any other gets onBackPressed.
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (handlesBackKey(activity())) {
            activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            activity().onBackPressed();
        }
        settle();
        return this;
    }

    /** A screen of the app that takes the back key in its own onKeyDown. */
    private static boolean handlesBackKey(Activity a) {
        try {
            // getDeclaredMethod looks only at the screen's own class, so an onKeyDown inherited
            // from a parent class does not count.
            a.getClass().getDeclaredMethod("onKeyDown", int.class, KeyEvent.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    // ---- camera, gallery, position ----

    /** Answers the last pending camera or gallery request with an image file. */
    public Device image(File file) throws Exception {
        Intent request = null;
        // Searches newest first and removes only the request it answers; other outside intents
        // stay pending.
        for (int i = externalRequests.size() - 1; i >= 0 && request == null; i--) {
            String action = externalRequests.get(i).getAction();
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || Intent.ACTION_PICK.equals(action)
                    || Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_OPEN_DOCUMENT.equals(action)
                    || Intent.ACTION_CHOOSER.equals(action)) {
                request = externalRequests.remove(i);
            }
        }
        if (request == null) {
            throw new IllegalStateException("no camera or gallery request is pending");
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent data = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // A capture with EXTRA_OUTPUT gets the file's bytes written to that Uri and an empty
            // result; without it, the decoded bitmap goes in the data extra.
            if (out != null) {
                try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
                    Files.copy(file.toPath(), os);
                }
            } else {
                data.putExtra("data", android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
        } else {
            // A picked image is copied into the app's external files folder and returned as a file
            // Uri.
            File copy = new File(app.getExternalFilesDir(null), "picked_" + file.getName());
            try (InputStream in = Files.newInputStream(file.toPath()); OutputStream os = new FileOutputStream(copy)) {
                in.transferTo(os);
            }
            data.setData(Uri.fromFile(copy));
        }
        // The result goes to the top screen, matched against the request intent.
        shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, data);
        settle();
        return this;
    }

    public Device location(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network are enabled and given the same fix stamped with the current time,
        // so the app sees it whichever provider it listens to.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
        }
        // Does not settle; callers settle afterwards, as step's location does.
        return this;
    }

    /** Intents the app sent outside itself (share, call, browser...), oldest first. */
    public List<Intent> outside() {
        // The live list itself, so the caller sees intents sent later too.
        return externalSeen;
    }

    // ---- the screen ----

    /** The visible texts of the screen, a dialog's last. */
    public List<String> texts() {
        // Screen texts first, then the dialog's, so a popup's texts come last.
        List<String> out = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
                out.add("[" + ((EditText) v).getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Prints the screen's texts and writes a PNG of it into the given folder. */
    public void show(String title) throws Exception {
        Activity a = activity();
        System.out.println("== " + title + "  [" + a.getClass().getSimpleName() + "]");
        System.out.println("   " + String.join(" | ", texts()));
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("   toast: " + toast);
            // Resetting the toast means the next show prints only a newer one.
            ShadowToast.reset();
        }
        if (screens == null) {
            return;
        }
        View root = a.getWindow().getDecorView();
        // At least 1×1, since a bitmap cannot have a zero side before the first layout.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.WHITE);
        // A device draws each frame at its own time: animations are drawn as they stand now.
        Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
        // The attach info exists only for an attached view, hence the check.
        if (attachInfo != null) {
            org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // Dims the screen, then draws the dialog centred: a 300×200 dialog on a 360×640 screen
            // is drawn at (30, 220).
            canvas.drawColor(0x88000000);
            canvas.save();
            canvas.translate((b.getWidth() - d.getWidth()) / 2f, (b.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        // Names run 01.png, 02.png and so on, in the order show is called.
        File f = new File(screens, String.format("%02d.png", ++shot));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + f.getPath());
    }

    public void screensTo(File folder) {
        // Creates the folder, and from now on show also writes PNG files there.
        folder.mkdirs();
        screens = folder;
    }

    /** Runs one step line; see the README for the words. */
    public void step(String line) throws Exception {
        // Splits into at most three words, so "type editName Rex the dog" keeps "Rex the dog"
        // whole.
        String[] w = line.trim().split("\\s+", 3);
        switch (w[0]) {
            case "tap": tap(w[1]); break;
            case "longpress": longPress(w[1]); break;
            // A type step without text clears the field.
            case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
            case "enter": enter(w[1]); break;
            case "item": item(w[1], Integer.parseInt(w[2]), false); break;
            case "longitem": item(w[1], Integer.parseInt(w[2]), true); break;
            // Everything after "text " is the text to tap, spaces included.
            case "text": tapText(line.trim().substring(5)); break;
            case "back": back(); break;
            case "home": home(); break;
            case "image": image(new File(w[1])); break;
            // Unlike location(), this step settles, so the app gets the fix before the next step.
            case "location": location(Double.parseDouble(w[1]), Double.parseDouble(w[2])); settle(); break;
            case "wait": settle(Long.parseLong(w[1])); break;
            case "show": settle(); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }
}
