package com.alvodor.couponglobal;

import android.os.AsyncTask;

import java.util.TimerTask;

/**
 * Cancels the given task when the timer fires, unless it has finished; the task's onCancelled then
 * reports the time-out.
 */
public class TaskKiller extends TimerTask {

    private AsyncTask<?, ?, ?> mTask;

    public TaskKiller(AsyncTask<?, ?, ?> task) {
        this.mTask = task;
    }

    @Override
    public void run() {
        if (mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
        }
    }
}
