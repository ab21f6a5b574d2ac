/*
 * Runs handleMessage on the main thread no matter which thread sends, and passes each message with
 * the stored owner to the listener, so callers need no Handler subclass.
 */
package com.brarivik.paxz.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-looper handler that passes each message, with its owner, to a listener.
 */
public class BaseHandler extends Handler {

    private Object owner;
    private OnHandleMsgListener listener;

    public BaseHandler(Object owner, OnHandleMsgListener listener) {
        super(Looper.getMainLooper());
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener != null) {
            listener.handleMessage(owner, msg);
        }
    }

    public interface OnHandleMsgListener {
        void handleMessage(Object owner, Message msg);
    }
}
