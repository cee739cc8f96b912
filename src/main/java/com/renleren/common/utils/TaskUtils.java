package com.renleren.common.utils;

import bolts.AggregateException;
import bolts.Continuation;
import bolts.Task;

/** Logging of bolts Task errors. */
public final class TaskUtils {

    private static final String TAG = TaskUtils.class.getSimpleName();

    private TaskUtils() {
    }

    /** Logs the error of a faulted task; the resulting task always succeeds with null. */
    @SuppressWarnings("rawtypes")
    public static final Continuation LogErrorContinuation = (Continuation<Object, Void>) task -> {
        if (task.isFaulted()) logAggregateException(task.getError());
        return null;
    };

    /**
     * A continuation that logs "msg" with the error of a faulted task and keeps the task as it
     * was: the result passes through, the error is thrown again.
     */
    public static <T> Continuation<T, T> getPassThruLogErrorContinuation(final String tag, final String msg) {
        return task -> {
            if (task.isFaulted()) {
                Log.w(tag, msg, task.getError());
                throw task.getError();
            }
            return task.getResult();
        };
    }

    /** Logs and tells whether the task faulted. */
    public static boolean hasErrors(String tag, String msg, Task<?> task) {
        if (!task.isFaulted()) return false;
        Log.w(tag, msg, task.getError());
        return true;
    }

    /** Logs the error, and each inner error of an AggregateException. */
    public static void logAggregateException(Exception error) {
        if (error == null) return;
        if (error instanceof AggregateException) {
            AggregateException aggregate = (AggregateException) error;
            Log.w(TAG, "AggregateException: " + aggregate.getMessage());
            for (Throwable inner : aggregate.getInnerThrowables()) {
                Log.w(TAG, "  \\--> " + inner.getMessage(), inner);
            }
        } else {
            Log.w(TAG, error.getMessage(), error);
        }
    }

    /** Logs the error of a faulted task. */
    public static Void logTaskError(Task<?> task) {
        if (task.isFaulted()) logAggregateException(task.getError());
        return null;
    }

    /** The task without its result, and with its error logged instead of kept. */
    @SuppressWarnings("unchecked")
    public static Task<Void> ignoreTask(Task<?> task) {
        return ((Task<Object>) task).continueWith((Continuation<Object, Void>) LogErrorContinuation);
    }
}
