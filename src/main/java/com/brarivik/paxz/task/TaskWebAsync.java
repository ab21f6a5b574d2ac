package com.brarivik.paxz.task;

import java.util.Map;

/**
 * A web request whose parameters are strings; see BaseTaskWeb for the listener calls.
 */
public class TaskWebAsync extends BaseTaskWeb<TaskWebAsync, String> {

    public TaskWebAsync(String url, String tag, Map<String, String> params) {
        super(url, tag, params);
    }

    public void setOnTaskListener(OnWebAsyncTaskListener listener) {
        setListener(listener);
    }

    /** onTaskStart, onTaskExecute, onTaskFinished and onTaskCancel, with this task type. */
    public interface OnWebAsyncTaskListener extends Listener<TaskWebAsync, String> {
    }
}
