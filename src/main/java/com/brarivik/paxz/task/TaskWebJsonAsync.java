package com.brarivik.paxz.task;

import java.util.Map;

/**
 * TaskWebAsync for requests whose parameters are objects (sent as a JSON body): the same
 * listener calls, with this task type.
 */
public class TaskWebJsonAsync extends BaseTaskWeb<TaskWebJsonAsync, Object> {

    public TaskWebJsonAsync(String url, String tag, Map<String, Object> params) {
        super(url, tag, params);
    }

    public void setOnTaskListener(OnWebAsyncTaskListener listener) {
        setListener(listener);
    }

    /** onTaskStart, onTaskExecute, onTaskFinished and onTaskCancel, with this task type. */
    public interface OnWebAsyncTaskListener extends Listener<TaskWebJsonAsync, Object> {
    }
}
