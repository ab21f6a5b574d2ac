/*
 * Runs one engine per process that searches for Bluetooth devices and opens an RFCOMM link to the
 * chosen device on a daemon reader thread. getInstance binds the newest handler, and init must run
 * first: without an adapter, searching and connecting only report onBtNotSupport. A search
 * collects matching named devices until discovery finishes, or for meters until the first match.
 * connectTargetBt takes the queried device from the found set or by its address, and otherwise
 * searches first. A link counter lets endLink, stopBtConnect and release silence a reader whose
 * link is over, and tick reports the time since connecting once per second.
 */
package com.brarivik.paxz.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brarivik.paxz.base.BaseApplication;

import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Discovery of Bluetooth devices and the RFCOMM link to one of them, for the single-lead ECG
 * recorder (type "DDXDJLY") and the blood-pressure meters (type ""). The listener is called on the
 * main thread. What the link reads goes to the handler: 1001 data (each chunk as byte[] for the
 * recorder; the meter while its cuff pressure changes), 1010 the end (the meter with its result, or
 * the device's name when the user stops), 1005 a failed connection (its reason), 100 a Bluetooth 4.0
 * meter (the BluetoothDevice, for the meter's SDK).
 */
public class BluetoothEngine {

    /**
     * The service-record UUID passed to createRfcommSocketToServiceRecord for every link.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Compared with type using equals; this type switches on meter-only searches, meter frame
     * parsing and the Bluetooth LE hand-off.
     */
    private static final String TYPE_METER = "";

    /**
     * The single engine; release clears it, so the next getInstance call builds a new one.
     */
    private static BluetoothEngine instance;

    /**
     * The application context, used to register the receiver and to start the enable request
     * without holding on to an activity.
     */
    private final Context context;
    /**
     * Carries listener calls and the tick to the main thread, separately from the caller's
     * handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives the numbered messages; every getInstance call replaces it and release clears it,
     * after which send drops messages.
     */
    private Handler handler;
    private OnBluetoothEngineListener listener;
    private BluetoothAdapter adapter;
    private String type = TYPE_METER;
    private String queryAddress;
    private String queryName;
    /**
     * Insertion-ordered and free of duplicates, so a device broadcast twice is reported once and
     * connectTargetBt checks devices in the order they were found.
     */
    private final Set<BluetoothDevice> foundDevices = new LinkedHashSet<>();
    private boolean receiverRegistered;
    /**
     * Volatile because isBtDiscovery, isBtConnecting and tick read these flags without the lock.
     */
    private volatile boolean discovering;
    private volatile boolean connecting;
    /**
     * Set when connectTargetBt has to search for its device, so onDeviceFound connects as soon as
     * a target appears; finishDiscovery clears it, so a search that ends without a match gives up.
     */
    private boolean connectAfterDiscovery;
    private BluetoothSocket socket;
    private String linkName;
    /** Counts the links, so that a link's reader stops being heard once its link has ended. */
    private volatile int link;
    /**
     * The elapsed-realtime moment the socket connected, used as the base for each tick's elapsed
     * value.
     */
    private long connectedAt;

    private BluetoothEngine(Context context) {
        this.context = context;
    }

    public static synchronized BluetoothEngine getInstance(Handler handler) {
        if (instance == null) {
            instance = new BluetoothEngine(BaseApplication.instance);
        }
        // Every call replaces the handler, so messages only reach the caller that called most
        // recently.
        instance.handler = handler;
        return instance;
    }

    public void setOnBtEngineListener(OnBluetoothEngineListener listener) {
        this.listener = listener;
    }

    public void setType(String type) {
        this.type = type;
    }

    public synchronized void setQueryBtDeviceID(String address, String name) {
        queryAddress = address;
        queryName = name;
    }

    /** Takes the default adapter and registers the discovery receiver. */
    public synchronized void init() {
        // A null default adapter means the phone has no Bluetooth: the listener gets
        // onBtNotSupport(null) and no receiver is registered.
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            call(NOT_SUPPORT);
            return;
        }
        // Registered only once however often init runs; unregisterBluetoothReceiver resets the
        // flag so a later init can register again.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // From TIRAMISU on, the three-argument overload with an export flag is used, and the
            // receiver is registered as exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            receiverRegistered = true;
        }
    }

    public boolean isBtEnable() {
        return adapter != null && adapter.isEnabled();
    }

    /** Asks the user to turn Bluetooth on. */
    public void openBt() {
        if (adapter != null && !adapter.isEnabled()) {
            try {
                // FLAG_ACTIVITY_NEW_TASK is needed because the context is the application and not
                // an activity; if the request cannot start, it is only logged.
                context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isBtDiscovery() {
        return discovering;
    }

    public boolean isBtConnecting() {
        return connecting;
    }

    public synchronized void startDiscoveryDevice() {
        if (adapter == null) {
            call(NOT_SUPPORT);
            return;
        }
        // Each search starts with an empty set, so onStopDiscoveryBt lists only the devices from
        // this search.
        foundDevices.clear();
        discovering = true;
        call(START_DISCOVERY);
        boolean started;
        try {
            // A running discovery is kept: cancelling it would end the new one with its late broadcast.
            started = adapter.isDiscovering() || adapter.startDiscovery();
        } catch (SecurityException e) {
            started = false;
        }
        // A search that cannot start still ends through finishDiscovery, so after
        // onStartDiscoveryBt the listener gets onStopDiscoveryBt with an empty set.
        if (!started) {
            finishDiscovery();
        }
    }

    public synchronized void stopDiscoveryDevice() {
        if (adapter != null && discovering) {
            try {
                adapter.cancelDiscovery();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // Runs even when nothing was cancelled; finishDiscovery returns early when no search is
        // running, so each search reports its end only once, whether the user or the system
        // broadcast ends it first.
        finishDiscovery();
    }

    private synchronized void finishDiscovery() {
        if (!discovering) {
            return;
        }
        discovering = false;
        connectAfterDiscovery = false;
        // A copy is passed on because the listener runs later on the main thread, and by then the
        // next search may have cleared and refilled foundDevices.
        final Set<BluetoothDevice> devices = new LinkedHashSet<>(foundDevices);
        call(new ListenerCall() {
            @Override
            public void on(OnBluetoothEngineListener l) {
                l.onStopDiscoveryBt(devices);
            }
        });
    }

    private synchronized void onDeviceFound(BluetoothDevice device) {
        // Devices without a name are left out: the callers compare names. Only targets are kept:
        // they are the set that the end of the search hands on.
        if (!discovering || device == null || device.getName() == null
                || !isTarget(device.getName(), device.getAddress()) || !foundDevices.add(device)) {
            return;
        }
        final String name = device.getName();
        final String address = device.getAddress();
        call(new ListenerCall() {
            @Override
            public void on(OnBluetoothEngineListener l) {
                l.onFoundTargetBt(name, address);
            }
        });
        // Example: a meter search that is not waiting to connect reports the first matching meter
        // and stops; a recorder search keeps running until the system ends it or connectTargetBt
        // stops it.
        if (connectAfterDiscovery && !connecting) {
            connectTargetBt();
        } else if (TYPE_METER.equals(type)) {
            // One meter is measured at a time: its search ends at the first one found.
            stopDiscoveryDevice();
        }
    }

    /** A meter search looks for any meter; the queried device is only for connecting to it. */
    private boolean isTarget(String name, String address) {
        if (TYPE_METER.equals(type)) {
            // Matches by name prefix: a device named "BP88A-01" counts as a meter whatever address
            // was queried.
            return name.startsWith("BP88A") || name.startsWith("RPB9804") || name.startsWith("YREU80IH");
        }
        // For other types, a set address or name narrows the search and either one may match; with
        // neither set, every named device is a target.
        if (queryAddress != null || queryName != null) {
            return address.equals(queryAddress) || name.equals(queryName);
        }
        return true;
    }

    /**
     * Connects to the queried device. A queried address that is not a Bluetooth address (the
     * backend's device id) is first looked for by discovery.
     */
    public synchronized void connectTargetBt() {
        if (adapter == null) {
            call(NOT_SUPPORT);
            return;
        }
        // A second call while a link is running is ignored; the link has to end first through
        // stopBtConnect or its reader.
        if (connecting) {
            return;
        }
        BluetoothDevice device = null;
        // Prefers a device from the last search, matched by either field; otherwise a valid
        // queried address is resolved directly without searching.
        for (BluetoothDevice found : foundDevices) {
            if (found.getAddress().equals(queryAddress) || found.getName().equals(queryName)) {
                device = found;
                break;
            }
        }
        if (device == null && queryAddress != null && BluetoothAdapter.checkBluetoothAddress(queryAddress)) {
            device = adapter.getRemoteDevice(queryAddress);
        }
        if (device == null) {
            // No device yet, so the engine notes that it should connect and starts a search;
            // onDeviceFound calls back into this method when a target shows up.
            connectAfterDiscovery = true;
            if (!discovering) {
                startDiscoveryDevice();
            }
            return;
        }
        connectAfterDiscovery = false;
        // Discovery is stopped before connecting, because a search that is still running slows
        // down an RFCOMM connect.
        stopDiscoveryDevice();
        final BluetoothDevice target = device;
        try {
            // A Bluetooth LE meter is not linked here: its BluetoothDevice goes to the handler as
            // message 100, and no reader, tick or STOP_CONNECT follows.
            if (TYPE_METER.equals(type) && target.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                send(100, target);
                return;
            }
            linkName = target.getName();
        } catch (SecurityException e) {
            linkName = null;
        }
        if (linkName == null) {
            linkName = queryName;
        }
        connecting = true;
        // Example: the first connect gets current = 1; once endLink raises link to 2, the reader
        // of link 1 fails every current != link check and reports nothing.
        final int current = ++link;
        call(START_CONNECT);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLink(target, current);
            }
        });
        // A daemon thread, so a reader blocked in connect or read does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
    }

    private void readLink(BluetoothDevice device, int current) {
        BluetoothSocket s = null;
        InputStream in;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // The socket is stored under the lock only while the link is still current, so that
            // endLink can close it; a link that ended in the meantime closes its own socket.
            synchronized (this) {
                if (current != link) {
                    s.close();
                    return;
                }
                socket = s;
            }
            s.connect();
            in = s.getInputStream();
            synchronized (this) {
                // The link may have ended while connect was blocking; then no tick starts and
                // nothing is reported.
                if (current != link) {
                    return;
                }
                connectedAt = SystemClock.elapsedRealtime();
                // The first tick comes one second after connecting and then repeats every second
                // while connecting stays true.
                mainHandler.postDelayed(tick, 1000);
            }
        } catch (Exception e) {
            // Only the current link reports a failure, so an exception caused by endLink closing
            // the socket stays silent.
            if (endLink(current)) {
                String reason = e.getMessage();
                send(1005, "设备连接失败" + (reason == null ? "" : "：" + reason));
                call(STOP_CONNECT);
            }
            return;
        }
        // Meters get a frame parser chosen by name; with null the loop forwards raw bytes, which
        // is the recorder's path.
        BluetoothDeviceMeter meter = TYPE_METER.equals(type) ? newMeter(linkName, device.getAddress()) : null;
        StringBuilder frame = new StringBuilder();
        byte[] buffer = new byte[1024];
        try {
            int n;
            while ((n = in.read(buffer)) >= 0) {
                // Checked after every blocking read, so data arriving after the link ended is
                // dropped.
                if (current != link) {
                    return;
                }
                if (meter == null) {
                    if (n > 0) {
                        // Sends a copy of exactly n bytes, because the next read reuses buffer
                        // while the handler handles this message later.
                        send(1001, Arrays.copyOf(buffer, n));
                    }
                    continue;
                }
                for (int i = 0; i < n; i++) {
                    // Bytes become characters one at a time; '\r' is dropped and '\n' ends the
                    // frame, so the bytes "P120\r\n" give the frame "P120".
                    char c = (char) buffer[i];
                    if (c != '\n') {
                        if (c != '\r') {
                            frame.append(c);
                        }
                        continue;
                    }
                    int what = meter.readFrame(frame.toString());
                    frame.setLength(0);
                    // The same meter object is sent every time, so the handler reads its current
                    // pressure and results through the getters.
                    if (what == 1001) {
                        send(1001, meter);
                    } else if (what == 1010) {
                        // The measurement is over: the link ends with the result.
                        send(1010, meter);
                        // The link closes after the result, and STOP_CONNECT fires only if nothing
                        // else ended the link first.
                        if (endLink(current)) {
                            call(STOP_CONNECT);
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The device closed the link or it was lost.
        if (endLink(current)) {
            call(STOP_CONNECT);
        }
    }

    private static BluetoothDeviceMeter newMeter(String name, String address) {
        // Chosen by name prefix; any other name, including null, becomes a BP88A, and all three
        // parse frames the same way.
        if (name != null && name.startsWith("RPB9804")) {
            return new BluetoothDeviceRPB9804(name, address);
        }
        if (name != null && name.startsWith("YREU80IH")) {
            return new BluetoothDeviceYREU80IH(name, address);
        }
        return new BluetoothDeviceBP88A(name, address);
    }

    /** Ends the given link if it is the current one; false when it had already ended. */
    private synchronized boolean endLink(int current) {
        // Returns false for an old link number or when no link is connecting, so each link reports
        // its end at most once, whether the reader, a failure, stopBtConnect or release gets here
        // first.
        if (current != link || !connecting) {
            return false;
        }
        // Raising the counter is what tells a running reader that its link is over.
        link++;
        connecting = false;
        mainHandler.removeCallbacks(tick);
        if (socket != null) {
            try {
                // Closing the socket releases a reader blocked in connect or read, which then
                // leaves through a failed link check.
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket = null;
        }
        return true;
    }

    /** The user's stop: closes the link and posts 1010 with the device's name. */
    public synchronized void stopBtConnect() {
        // Uses the current number, so it ends whatever link is running; with no link running it
        // sends nothing.
        if (endLink(link)) {
            send(1010, linkName);
        }
    }

    public synchronized void unregisterBluetoothReceiver() {
        if (receiverRegistered) {
            // The flag is cleared before unregistering, so a failed unregister is not tried again.
            receiverRegistered = false;
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Quietly ends discovery and the link and lets go of the engine. */
    public synchronized void release() {
        // Clearing the listener first keeps the rest of release silent: the onStopDiscoveryBt
        // posted by finishDiscovery finds no listener when it runs.
        listener = null;
        stopDiscoveryDevice();
        endLink(link);
        unregisterBluetoothReceiver();
        handler = null;
        // Clears the singleton only if it is this engine, so the next getInstance call builds a
        // new one.
        if (instance == this) {
            instance = null;
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (connecting) {
                // Example: connected at 10000 ms of elapsed realtime, the tick at 12000 ms reports
                // 2000; once connecting is false, the tick stops rescheduling itself.
                final long elapsed = SystemClock.elapsedRealtime() - connectedAt;
                call(new ListenerCall() {
                    @Override
                    public void on(OnBluetoothEngineListener l) {
                        l.onConnectingBt(elapsed);
                    }
                });
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Broadcasts are handled on the main thread; the synchronized handlers keep them
                // in order with calls from the reader thread.
                onDeviceFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                finishDiscovery();
            }
        }
    };

    private void send(int what, Object obj) {
        // Read once into a local, because release may clear the field from another thread between
        // the null check and the send.
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, obj).sendToTarget();
        }
    }

    private interface ListenerCall {
        void on(OnBluetoothEngineListener listener);
    }

    private static final ListenerCall NOT_SUPPORT = new ListenerCall() {
        @Override
        public void on(OnBluetoothEngineListener l) {
            l.onBtNotSupport(null);
        }
    };
    private static final ListenerCall START_DISCOVERY = new ListenerCall() {
        @Override
        public void on(OnBluetoothEngineListener l) {
            l.onStartDiscoveryBt();
        }
    };
    private static final ListenerCall START_CONNECT = new ListenerCall() {
        @Override
        public void on(OnBluetoothEngineListener l) {
            l.onStartConnectBt();
        }
    };
    private static final ListenerCall STOP_CONNECT = new ListenerCall() {
        @Override
        public void on(OnBluetoothEngineListener l) {
            l.onStopConnectBt();
        }
    };

    /** Calls the listener on the main thread (at once when already there). */
    private void call(final ListenerCall listenerCall) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, not when call was made, so a posted
                // call goes to the listener set at that moment, or nowhere after release.
                OnBluetoothEngineListener l = listener;
                if (l != null) {
                    listenerCall.on(l);
                }
            }
        };
        // Main-thread callers get the callback right away, which inside the synchronized methods
        // means the listener runs while the engine's lock is held.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public interface OnBluetoothEngineListener {
        void onStartDiscoveryBt();

        void onStopDiscoveryBt(Set<BluetoothDevice> devices);

        void onBtNotSupport(String error);

        void onFoundTargetBt(String deviceName, String deviceAddress);

        void onConnectingBt(long timingMillisecond);

        void onStartConnectBt();

        void onStopConnectBt();
    }
}
