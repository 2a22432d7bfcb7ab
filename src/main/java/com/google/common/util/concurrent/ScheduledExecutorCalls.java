package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers that forward each scheduling call unchanged to the matching method on the given
 * executor.
 */
public abstract class ScheduledExecutorCalls {

    /**
     * Runs the task once after delay in timeUnit; the future completes with null.
     */
    public static ScheduledFuture schedule(ListeningScheduledExecutorService listeningScheduledExecutorService, Runnable runnable, long delay, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.schedule(runnable, delay, timeUnit);
    }

    /**
     * The future's result is the value the callable returns.
     */
    public static ScheduledFuture schedule(ListeningScheduledExecutorService listeningScheduledExecutorService, Callable callable, long delay, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.schedule(callable, delay, timeUnit);
    }

    /**
     * Here period is the time between run starts, in timeUnit like initialDelay.
     */
    public static ScheduledFuture scheduleAtFixedRate(ListeningScheduledExecutorService listeningScheduledExecutorService, Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
        // If one run takes longer than period, the next starts late; runs never overlap.
        return listeningScheduledExecutorService.scheduleAtFixedRate(runnable, initialDelay, period, timeUnit);
    }

    /**
     * Unlike scheduleAtFixedRate, period is the delay measured from the end of one run to the start of the next.
     */
    public static ScheduledFuture scheduleWithFixedDelay(ListeningScheduledExecutorService listeningScheduledExecutorService, Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
        // A run that throws cancels every later run, as with fixed rate.
        return listeningScheduledExecutorService.scheduleWithFixedDelay(runnable, initialDelay, period, timeUnit);
    }
}
