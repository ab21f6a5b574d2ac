package com.brarivik.paxz.task;

import android.os.AsyncTask;

import java.util.Map;

/**
 * TaskWebAsync for requests whose parameters are objects (sent as a JSON body): the same
 * listener calls, with this task type.
 */
public class TaskWebJsonAsync extends AsyncTask<Integer, Integer, Object> {
    private final String url;
    private final String tag;
    private final Map<String, Object> params;
    private OnWebAsyncTaskListener onTaskListener = null;

    public TaskWebJsonAsync(String url, String tag, Map<String, Object> params) {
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
        void onTaskStart(TaskWebJsonAsync task);

        Object onTaskExecute(TaskWebJsonAsync task, String url, Map<String, Object> params);

        void onTaskFinished(TaskWebJsonAsync task, Object result);

        void onTaskCancel(TaskWebJsonAsync task);
    }
}
