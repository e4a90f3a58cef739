/*
 * Runs a subclass's work in three steps: onPreExecute on the thread that calls execute,
 * doInBackground on a shared cached thread pool, then onPostExecute with its result, posted to the
 * main looper. status moves from PENDING to RUNNING when execute is called, and to FINISHED once
 * onPostExecute returns.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, with onPreExecute before it and onPostExecute after
 * it on the main thread. status is FINISHED once onPostExecute has run.
 */
public abstract class BackgroundTask {
    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public volatile TaskStatus status = TaskStatus.PENDING;

    public final void execute(Object... params) {
        // Bound to the main looper before the work starts, so the pool thread can post the result
        // back no matter which thread called execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        status = TaskStatus.RUNNING;
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = TaskStatus.FINISHED;
                    }
                });
            }
        });
    }

    protected abstract Object doInBackground();

    protected abstract void onPreExecute();

    protected abstract void onPostExecute(Object result);

    /** Called instead of onPostExecute for a cancelled task; these tasks are not cancelled. */
    protected abstract void onCancelled();
}
