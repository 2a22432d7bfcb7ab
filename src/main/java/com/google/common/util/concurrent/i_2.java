package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers that forward each scheduling call unchanged to the matching method on the given
 * executor.
 */
public abstract class i_2 {

    public static ScheduledFuture a(ListeningScheduledExecutorService listeningScheduledExecutorService, Runnable runnable, long j, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.schedule(runnable, j, timeUnit);
    }

    public static ScheduledFuture b(ListeningScheduledExecutorService listeningScheduledExecutorService, Callable callable, long j, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.schedule(callable, j, timeUnit);
    }

    /**
     * Here j is the initial delay and j2 the period between run starts, both in timeUnit.
     */
    public static ScheduledFuture c(ListeningScheduledExecutorService listeningScheduledExecutorService, Runnable runnable, long j, long j2, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.scheduleAtFixedRate(runnable, j, j2, timeUnit);
    }

    /**
     * Unlike c, j2 is the delay measured from the end of one run to the start of the next.
     */
    public static ScheduledFuture d(ListeningScheduledExecutorService listeningScheduledExecutorService, Runnable runnable, long j, long j2, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.scheduleWithFixedDelay(runnable, j, j2, timeUnit);
    }
}
