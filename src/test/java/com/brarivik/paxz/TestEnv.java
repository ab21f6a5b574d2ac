package com.brarivik.paxz;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brarivik.paxz.base.BaseApplication;
import com.brarivik.paxz.bluetooth.BluetoothEngine;
import com.brarivik.paxz.model.ModelUser;
import com.brarivik.paxz.tools.ToolsContext;
import com.brarivik.paxz.web.WebHttpRequest;
import com.brarivik.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The steps the tests share: the backend stand-in, a signed-in user, Bluetooth devices, the main looper. */
public final class TestEnv {

    /** Starts the stand-in on its port and points both base URLs at it. */
    public static StubServer start(StubServer server) throws Exception {
        server.start();
        WebHttpRequest.HTTP_BASE_URL = WebHttpRequest.HTTP_PYTHON_BASE = "http://127.0.0.1:" + server.getPort();
        return server;
    }

    public static void signIn(String id, String phone) {
        ModelUser user = new ModelUser();
        user.setUserId(id);
        user.setMobilePhone(phone);
        ToolsContext.saveKeyAndValue(RuntimeEnvironment.getApplication(), BaseApplication.FILE_NAME_USER,
                BaseApplication.KEY_USER, JSON.toJSONString(user));
    }

    /** A fresh Bluetooth stack: the shadowed adapter on, the permissions granted, no engine left from an earlier test. */
    public static void bluetoothOn() {
        BluetoothEngine.getInstance(null).release();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    public static BluetoothDevice device(String address, String name) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        return d;
    }

    /** A discovery finds d. */
    public static void found(BluetoothDevice d) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        idle();
    }

    /** d's serial-port socket (Robolectric hands out one per device). */
    public static ShadowBluetoothSocket spp(BluetoothDevice d) throws IOException {
        return shadowOf(d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (at most 10 s). */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail(what);
    }
}
