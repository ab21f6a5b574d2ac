// Stand-in for the KS3 Android SDK: the common part of the transfer callbacks. They are delivered on
// the looper of the thread that created the handler (the caller's UI thread), or on the transfer
// thread when that thread has no looper.
package com.ksyun.ks3.services.handler;

import android.os.Handler;
import android.os.Looper;

public abstract class Ks3ResponseHandler {

    private final Handler poster;

    protected Ks3ResponseHandler() {
        Looper looper = Looper.myLooper();
        poster = looper == null ? null : new Handler(looper);
    }

    public void deliver(Runnable r) {
        if (poster == null) {
            r.run();
        } else {
            poster.post(r);
        }
    }

    public abstract void onTaskStart();

    public abstract void onTaskProgress(double progress);

    public abstract void onTaskFinish();

    public abstract void onTaskCancel();
}
