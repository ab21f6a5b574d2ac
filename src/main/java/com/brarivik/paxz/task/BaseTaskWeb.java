package com.brarivik.paxz.task;

import android.os.AsyncTask;

import java.util.Map;

/**
 * Runs one web request for its listener, started with execute(0): onTaskStart before,
 * onTaskExecute on the worker thread (its return value is the result), onTaskFinished with that
 * result on the main thread, or onTaskCancel instead when the task was cancelled (also by
 * onTaskExecute itself). The tag tells a listener's tasks apart. T is the task type the
 * listener receives, P the type of the parameter values.
 */
abstract class BaseTaskWeb<T extends BaseTaskWeb<T, P>, P> extends AsyncTask<Integer, Integer, Object> {
    private final String url;
    private final String tag;
    private final Map<String, P> params;
    private Listener<T, P> onTaskListener = null;

    BaseTaskWeb(String url, String tag, Map<String, P> params) {
        this.url = url;
        this.tag = tag;
        this.params = params;
    }

    public String getTag() {
        return tag;
    }

    void setListener(Listener<T, P> listener) {
        onTaskListener = listener;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    @Override
    protected void onPreExecute() {
        if (onTaskListener != null) {
            onTaskListener.onTaskStart(self());
        }
    }

    @Override
    protected Object doInBackground(Integer... values) {
        return onTaskListener == null ? null : onTaskListener.onTaskExecute(self(), url, params);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (onTaskListener != null) {
            onTaskListener.onTaskFinished(self(), result);
        }
    }

    @Override
    protected void onCancelled() {
        if (onTaskListener != null) {
            onTaskListener.onTaskCancel(self());
        }
    }

    interface Listener<T, P> {
        void onTaskStart(T task);

        Object onTaskExecute(T task, String url, Map<String, P> params);

        void onTaskFinished(T task, Object result);

        void onTaskCancel(T task);
    }
}
