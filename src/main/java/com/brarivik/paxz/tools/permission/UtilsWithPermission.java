/*
 * Checks the Bluetooth permissions and, when any is missing, shows PermissionActivity to ask for
 * them. Callers queue in the shared waiting list, and all of its use runs on the main thread. Only
 * the call that finds the list empty starts the activity. Its result then answers every queued
 * listener at once, or on refusal drops them all and shows a toast.
 */
package com.brarivik.paxz.tools.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brarivik.paxz.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. getBlueToothPermission may be called from any thread; its listener runs on
 * the main thread once the app holds the Bluetooth permissions of the running SDK.
 */
public class UtilsWithPermission {

    /**
     * Listeners waiting on the one request in progress; a non-empty list means PermissionActivity
     * has already been started.
     */
    private static final List<PermissionListener> waiting = new ArrayList<>();

    public static void getBlueToothPermission(final PermissionListener listener) {
        final Context context = BaseApplication.instance;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (isGranted(context, blueToothPermissions())) {
                    listener.onPermissionOk();
                    return;
                }
                waiting.add(listener);
                // A second caller during a request just joins the queue, so two calls give one
                // dialog and two callbacks.
                if (waiting.size() == 1) {
                    // NEW_TASK is needed because the application context, not an activity, starts
                    // the screen.
                    context.startActivity(new Intent(context, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /** Android 12 asks for scan and connect; before it discovery needs the location. */
    private static String[] blueToothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    private static boolean isGranted(Context context, String[] permissions) {
        // Before Android 6 permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface PermissionListener {
        void onPermissionOk();
    }

    /** A window-less screen that asks for the permissions and answers the waiting listeners. */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(blueToothPermissions(), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            finish();
            // The list is copied and cleared before any callback, so a caller arriving from now on
            // starts a new request instead of joining this finished one.
            List<PermissionListener> listeners = new ArrayList<>(waiting);
            waiting.clear();
            // The grant is read back from the system, not from grantResults.
            if (!isGranted(this, blueToothPermissions())) {
                Toast.makeText(this, "未获得蓝牙权限，无法使用蓝牙设备", Toast.LENGTH_SHORT).show();
                return;
            }
            for (PermissionListener listener : listeners) {
                listener.onPermissionOk();
            }
        }
    }
}
