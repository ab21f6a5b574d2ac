package com.brarivik.paxz.task;

import android.os.AsyncTask;

import java.util.Map;

/**
 * Runs one web request for its listener, started with execute(0): onTaskStart before,
 * onTaskExecute on the worker thread (its return value is the result), onTaskFinished with that
 * result on the main thread, or onTaskCancel instead when the task was cancelled (also by
 * onTaskExecute itself). The tag tells a listener's tasks apart.
 */
public class TaskWebAsync extends AsyncTask<Integer, Integer, Object> {
    private final String url;
    private final String tag;
    private final Map<String, String> params;
    private OnWebAsyncTaskListener onTaskListener = null;

    public TaskWebAsync(String url, String tag, Map<String, String> params) {
        this.url = url;
        this.tag = tag;
        this.params = params;
    }

    public String getTag() {
        return tag;
    }

    public void setOnTaskListener(OnWebAsyncTaskListener listener) {
        onTaskListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (onTaskListener != null) {
            onTaskListener.onTaskStart(this);
        }
    }

    @Override
    protected Object doInBackground(Integer... values) {
        return onTaskListener == null ? null : onTaskListener.onTaskExecute(this, url, params);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (onTaskListener != null) {
            onTaskListener.onTaskFinished(this, result);
        }
    }

    @Override
    protected void onCancelled() {
        if (onTaskListener != null) {
            onTaskListener.onTaskCancel(this);
        }
    }

    public interface OnWebAsyncTaskListener {
        void onTaskStart(TaskWebAsync task);

        Object onTaskExecute(TaskWebAsync task, String url, Map<String, String> params);

        void onTaskFinished(TaskWebAsync task, Object result);

        void onTaskCancel(TaskWebAsync task);
    }
}
