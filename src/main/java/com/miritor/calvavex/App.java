/*
 * Application subclass that runs once per process: it registers the notification manager, watches
 * the whole process's lifecycle, keeps a static reference to itself and starts the analytics and
 * Facebook SDKs. Process start and stop events write a background flag into the app's private
 * preferences, which other code can read to tell whether the app is visible. checkLogged restarts
 * the UI at the account screen.
 */
package com.miritor.calvavex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.miritor.ui.notification.NotificationsManager;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;


    public class App extends Application implements LifecycleObserver {

        private static App instance;

        @Override
        public void onCreate() {
            super.onCreate();
            NotificationsManager.registerManager(this);
            // Observing ProcessLifecycleOwner ties the ON_START and ON_STOP methods below to the
            // process as a whole, not to any single activity.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            setUpApp();

            FlurryAgent.setLogEnabled(true);

            // init Flurry
            FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
            FacebookSdk.sdkInitialize(getApplicationContext());


        }

        private void setUpApp(){
            // App.get() returns null until this assignment has run inside onCreate.
            instance = this;
        }

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // MultiDex.install has to run here, in attachBaseContext, before any class from a
            // secondary dex file is loaded.
            MultiDex.install(this);
        }



        public void checkLogged(){
            Intent i =new Intent(this,
                    BWbauwowAccountActivity.class);
            // NEW_TASK is needed because the intent starts from an Application context, which has
            // no task of its own; together with CLEAR_TASK the account screen becomes the only
            // activity in the new task.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(i);

        }

        /**
         * Called when the whole application process goes to the background
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onAppBackgrounded() {
            changeApplicationState(true);
        }

        /**
         * Called when the application process comes back to the foreground
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onAppForegrounded() {
            changeApplicationState(false);
        }

        private void changeApplicationState(boolean appIsInBackground) {
            // Written to the preference file named after the package under key isAppInBackground:
            // true after ON_STOP, false after ON_START; apply() saves asynchronously.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("isAppInBackground", appIsInBackground).apply();
        }

        public static App get() {
            return instance;
        }
    }
